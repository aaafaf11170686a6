/*
 * Runs the Miracast client screen. It shows this device's own name and Wi-Fi P2P address, and
 * tracks Wi-Fi and Wi-Fi Display changes through a receiver that is registered in onResume and
 * removed in onPause. Work on the device list goes to the DeviceListFragment found at
 * R.id.frag_list. A cached WifiDisplayStatus, set in onCreate, by the status broadcast and by
 * isResolutionAvailable, decides what Back does and whether the first menu item is enabled. Both
 * dialogs are built once, reused on later calls and dismissed in onDestroy; the tutorial's "seen"
 * flag lives in shared preferences and the resolution choice lives in a system property.
 */
package com.almero.app.miracast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.miracast.preference.ChangeDeviceName;
import com.almero.util.skysettings.Util_SkyOracle;

public class WFDClientActivity extends Activity {

    private static final String TAG = "WFDClientActivity";

    /**
     * Current rename dialog. Each click on the own-device row cancels the previous one and
     * replaces it.
     */
    protected ChangeDeviceName deviceNameDlg = null;
    /**
     * Built on the first showTutorialDialog call and reused after that. Its check row and check
     * box are looked up from the view inflated on that first call.
     */
    private Dialog mTutorialDialog = null;
    private CheckBox mTutorialCheckBox = null;
    private LinearLayout mTutorialCheckView = null;
    /**
     * Resolution dialog, built once by showResolutionDialog and then only refreshed and shown
     * again.
     */
    private Dialog mResolutionDlg = null;
    /**
     * Used only as the context for the Toast in onBackPressed; set to null in onDestroy.
     */
    private ContextThemeWrapper mThemedContext = null;
    /**
     * Application context used for string lookups while building dialogs; set to null in
     * onDestroy.
     */
    private Context mContext = null;

    private DisplayManager mDisplayManager;
    /**
     * Last known Wi-Fi Display status, read by onBackPressed and by the logging at the top of
     * isResolutionAvailable.
     */
    private WifiDisplayStatus mWfdStatus;
    /**
     * Own-device row. Its clickability, and so access to the rename dialog, follows the Wi-Fi
     * state broadcast.
     */
    private LinearLayout myDeviceLayout;
    private TextView mynameTextView;
    private TextView mymacaddressTextView;

    /**
     * Active only between onResume and onPause, so the screen is updated only while the activity
     * is in the foreground.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.e(TAG, "WFDClient >> BroadcastReceiver :: " + action);
            if (action != null) {
                // The local P2P device changed, so the name and address rows are refreshed from
                // the device in the extra.
                if (action
                        .equals(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)) {
                    WifiP2pDevice thisDevice = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    AppLog.d(TAG, "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
                    updateDeviceName(thisDevice);
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra defaults to WIFI_STATE_UNKNOWN, which falls into the else
                    // branch and makes the row unclickable.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);

                    if (WifiManager.WIFI_STATE_ENABLED == state || WifiManager.WIFI_STATE_ENABLING == state) {
                        myDeviceLayout.setClickable(true);
                    } else {
                        myDeviceLayout.setClickable(false);
                    }

                    // Passes every Wi-Fi state change on to the list fragment as well.
                    DeviceListFragment fragmentList = (DeviceListFragment) getFragmentManager()
                            .findFragmentById(R.id.frag_list);
                    fragmentList.setOnWifiStateChange();
                } else if (action.equals(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
                    // Keeps the cached status current, so Back handling sees the newest state
                    // without querying DisplayManager.
                    mWfdStatus = intent.getParcelableExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        mContext = getApplicationContext();

        AppLog.e(TAG, "WFDClient >> onCreate");
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager != null) {
            mWfdStatus = mDisplayManager.getWifiDisplayStatus();
        }
        mThemedContext = new ContextThemeWrapper(getApplicationContext(), 16974597);

        DeviceItemWidget myDeviceItem = findViewById(R.id.my_device_item);
        myDeviceItem.setDeviceType(DeviceItemWidget.DeviceType.DEVICE_ME);

        myDeviceLayout = findViewById(R.id.my_device_layout);
        // Opens a rename dialog prefilled with the displayed name. The listener reads
        // mynameTextView only when clicked, and by then the field has been assigned below.
        myDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceNameDlg != null) {
                    deviceNameDlg.cancel();
                }
                deviceNameDlg = new ChangeDeviceName(WFDClientActivity.this);
                deviceNameDlg.showEditDeviceNameDlg(mynameTextView.getText().toString());
            }
        });
        mynameTextView = myDeviceItem.getDeviceName();
        // Placeholder name shown until the first this-device broadcast reaches updateDeviceName.
        mynameTextView.setText(R.string.my_device_noname);

        mymacaddressTextView = myDeviceItem.getDeviceAddress();
        mymacaddressTextView.setText(" ");

        // Starts unclickable; only a Wi-Fi enabled or enabling broadcast turns clicks on.
        myDeviceLayout.setClickable(false);

        // On first launch the tutorial is shown with its check row visible, so the user can stop
        // it from returning.
        if (isFirstTutorialCall() == true) {
            showTutorialDialog(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.e(TAG, "WFDClient >> onResume");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        // The filter lists exactly the three actions that mReceiver handles.
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        AppLog.e(TAG, "WFDClient >> Pause");
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // would throw.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a relaunch carrying an "easySetting" extra. "turn_off" sends false and "turn_on"
        // sends true to the fragment; any other value, or no extra at all, does nothing.
        AppLog.e(TAG, "WFDClient >> onNewIntent");
        super.onNewIntent(intent);
        DeviceListFragment fragmentList = (DeviceListFragment) getFragmentManager()
                .findFragmentById(R.id.frag_list);
        String easySetting = null;

        if (intent != null) {
            easySetting = intent.getStringExtra("easySetting");
            if (easySetting != null && easySetting.equals("turn_off")) {
                fragmentList.sendBroadcastToEasysettings(false);
            } else if (easySetting != null && easySetting.equals("turn_on")) {
                fragmentList.sendBroadcastToEasysettings(true);
            }
        }
    }

    /**
     * A null device leaves both rows untouched. The name comes from Util_SkyOracle with key
     * "Sdif_ModelName" and Build.MODEL as its third argument, not from thisDevice.deviceName.
     */
    public void updateDeviceName(WifiP2pDevice thisDevice) {
        AppLog.e(TAG, "WFDClient >> updateDeviceName");
        if (thisDevice != null) {

            mynameTextView.setText(Util_SkyOracle.getValue(getApplicationContext(), "Sdif_ModelName", Build.MODEL));

            // A null or empty address clears the address row and logs the whole device instead.
            if (thisDevice.deviceAddress != null
                    && thisDevice.deviceAddress.length() != 0) {

                mymacaddressTextView.setText(thisDevice.deviceAddress);
            } else {
                AppLog.d(TAG, "This Device Address Blank \n" + thisDevice.toString());

                mymacaddressTextView.setText("");
            }
        }
    }

    /**
     * Forwards to the fragment's getdisplayStatus, and does nothing when the fragment is not
     * found.
     */
    public void getDisplayStatus() {
        AppLog.e(TAG, "WFDClient >> getDisplayStatus");
        AppLog.d(TAG, "getDisplayStatus()");
        DeviceListFragment fragmentList = (DeviceListFragment) getFragmentManager()
                .findFragmentById(R.id.frag_list);
        if (fragmentList != null) {
            fragmentList.getdisplayStatus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.i(TAG, "WFDClient >> Create Options menu");
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.i(TAG, "WFDClient >> option item Selected :: " + item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_resolution:
                showResolutionDialog();
                break;
            case R.id.menu_tutorial:
                showTutorialDialog(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppLog.i(TAG, "WFDClient >> Prepare Options menu");
        if (isResolutionAvailable() == true) {
            menu.getItem(0).setEnabled(true);
        } else {
            menu.getItem(0).setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Does nothing while the dialog is already showing. With isCheckVisible true the check row is
     * shown with the box unticked; with false the row is hidden.
     */
    private void showTutorialDialog(boolean isCheckVisible) {
        AppLog.e(TAG, "WFDClient >> showTutorialDialog");
        if (mTutorialDialog == null || (mTutorialDialog.isShowing() == false)) {
            View innerView = getLayoutInflater().inflate(R.layout.dialog_tutorial,
                    null);

            if (mTutorialDialog == null) {
                mTutorialDialog = new AlertDialog.Builder(this)
                .setTitle(mContext.getString(R.string.tutorial_dlg_title))
                .setView(innerView)
                .setPositiveButton(mContext.getString(R.string.my_device_dialog_btn_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichBtn) {
                                // The preference is written only when the check row was visible,
                                // which happens on the first-launch call. A ticked box stores
                                // true, so later launches skip the tutorial; an unticked box
                                // stores false, so it shows again on the next launch.
                                if (mTutorialCheckView.getVisibility() == View.VISIBLE) {
                                    if (mTutorialCheckBox != null && mTutorialCheckBox.isChecked() == true) {
                                        setTutorialCallSecondTime(true);
                                    } else {
                                        setTutorialCallSecondTime(false);
                                    }
                                }

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            }
                        }).create();
            }

            // Looked up once, from the view attached to the dialog. Views inflated on later calls
            // are never shown.
            if (mTutorialCheckView == null) {
                mTutorialCheckView = innerView.findViewById(R.id.tutorial_checkview);
            }

            if (isCheckVisible == true) {
                mTutorialCheckView.setVisibility(View.VISIBLE);
                if (mTutorialCheckBox == null) {
                    mTutorialCheckBox = innerView.findViewById(R.id.tutorial_checkbox);
                }
                // Reset on every checkable showing, so a tick from an earlier showing is not
                // carried over.
                mTutorialCheckBox.setChecked(false);
            } else {
                mTutorialCheckView.setVisibility(View.GONE);
            }

            if (mTutorialDialog != null) {
                mTutorialDialog.show();
            }
        }

    }

    private void setTutorialCallSecondTime(boolean isChecked) {
        AppLog.e(TAG, "WFDClient >> setTutorialCallSecondTime :: " + isChecked);
        // The file and key names must match those read in isFirstTutorialCall.
        SharedPreferences pref = getSharedPreferences("Miracast_Tutorial", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("TutorialSecondTime", isChecked);
        edit.apply();
    }

    /**
     * Returns true until "TutorialSecondTime" has been stored as true. A missing key reads as
     * false, so a fresh install shows the tutorial.
     */
    private boolean isFirstTutorialCall() {
        SharedPreferences pref = getSharedPreferences("Miracast_Tutorial", Context.MODE_PRIVATE);
        boolean isSecondTime = pref.getBoolean("TutorialSecondTime", false);
        AppLog.e(TAG, "WFDClient >> isFirstTutorialCall >> isSecondTime :: " + isSecondTime);
        return !isSecondTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppLog.e(TAG, "WFDClient >> onDestroy");

        mThemedContext = null;
        mContext = null;

        // Dismissed here so that neither dialog stays attached to the window being torn down.
        closeDialog(mTutorialDialog);
        closeDialog(mResolutionDlg);

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    @Override
    public void onBackPressed() {
        AppLog.e(TAG, "WFDClient >> onBackPressed :: " + mWfdStatus.getActiveDisplayState());

        switch (mWfdStatus.getActiveDisplayState()) {
        case WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED:
            if (DeviceListFragment.getPreferenceTreeClickable() == false) {
                AppLog.e(TAG, "WFDClient >> onBackPressed >> NOT_CONNECTED >> from list clicking");
                moveTaskToBack(true);
            } else {
                AppLog.e(TAG, "WFDClient >> onBackPressed >> NOT_CONNECTED >> from NOTHING");
                DeviceListFragment fragmentList = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
                fragmentList.sendBroadcastToEasysettings(false);

                Toast.makeText(mThemedContext, R.string.Toast_off,
                    Toast.LENGTH_LONG).show();
                // Reached only after the fragment has been told to broadcast "off", so the off
                // signal is sent before the activity finishes.
                super.onBackPressed();
            }
            break;
        case WifiDisplayStatus.DISPLAY_STATE_CONNECTING:
            AppLog.e(TAG, "WFDClient >> onBackPressed >> Connecting");
            moveTaskToBack(true);
            break;
        case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
            AppLog.e(TAG, "WFDClient >> onBackPressed >> Connected");
            super.onBackPressed();
            break;
        }

    }

    /**
     * Does nothing while the dialog is already showing. Otherwise it marks the row that matches
     * the current MIRACAST.Resolution value and shows the dialog.
     */
    public void showResolutionDialog() {
        AppLog.e(TAG, "WFDClient >> showResolutionDialog");
        if (mResolutionDlg == null || (mResolutionDlg.isShowing() == false)) {

            String currentResolution = SystemProperties.get("MIRACAST.Resolution");
            // Holds the raw values written to the property, in the same order as itemsTitle, which
            // holds the labels shown. Index i in one array matches index i in the other.
            final String[] items = new String[] {
                    mContext.getString(R.string.resolution_720),
                    mContext.getString(R.string.resolution_1080)
            };

            final String[] itemsTitle = new String[] {
                    mContext.getString(R.string.resolution_menu_720),
                    mContext.getString(R.string.resolution_menu_1080)
            };

            // Picks the index whose value string equals the property. For example, a property
            // equal to the resolution_1080 string stops the loop at i = 1; an unset property
            // matches nothing and leaves -1.
            int checkedItem = -1;
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(currentResolution) == true) {
                    checkedItem = i;
                    break;
                }
            }

            // Unknown or unset resolution falls back to 720
            if (checkedItem < 0) {
                checkedItem = 0;
                SystemProperties.set("MIRACAST.Resolution", mContext.getString(R.string.resolution_720));
            }

            // The builder fixed checkedItem when the dialog was created, so on reuse only the
            // list's checked row is updated. The arrays built on this call go unused because the
            // OK listener captured the first call's arrays.
            if(mResolutionDlg != null) {
                ((AlertDialog)mResolutionDlg).getListView().setItemChecked(checkedItem, true);
            } else {
                mResolutionDlg = new AlertDialog.Builder(this)
                    .setTitle(mContext.getString(R.string.resolution))
                    .setSingleChoiceItems(itemsTitle, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppLog.e(TAG, "WFDClient >> showResolutionDialog select item :: " + whichButton);
                        }
                    }).setPositiveButton((mContext.getString(R.string.popup_ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppLog.e(TAG, "WFDClient >> showResolutionDialog ok :: "
                                    + ((AlertDialog) dialog).getListView().getCheckedItemPosition());

                            // Writes the value string at the checked position, not the title
                            // shown, so the next call's matching loop finds it again.
                            SystemProperties.set("MIRACAST.Resolution",
                                    items[((AlertDialog) dialog).getListView().getCheckedItemPosition()]);

                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }).setNegativeButton((mContext.getString(R.string.popup_cancel)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }).create();
            }

            mResolutionDlg.show();
        }
    }

    /**
     * Returns true only when the display is not connected and the device list is clickable.
     * Connected, connecting and any other state return false.
     */
    public boolean isResolutionAvailable()
    {
        AppLog.e(TAG, "WFDClient >> isResolutionAvailable >>mWfdStatus : " + mWfdStatus);

        AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> getActiveDisplay :"
                + mWfdStatus.getActiveDisplay());

        AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> getActiveDisplayState :"
                + mWfdStatus.getActiveDisplayState());

        // Refreshes the cached status so the switch reads the current state. The log lines above
        // still print the earlier value, and onBackPressed reads whatever was cached here, in
        // onCreate or from the status broadcast.
        mWfdStatus = mDisplayManager.getWifiDisplayStatus();

        switch (mWfdStatus.getActiveDisplayState()) {
        case WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED:
            if (DeviceListFragment.getPreferenceTreeClickable() == false) {
                AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> NOT_CONNECTED >> can not click");
                return false;
            } else {
                AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> NOT_CONNECTED >> can click");
                return true;
            }
        // CONNECTED falls through into the CONNECTING case, so both log the connecting line and
        // end at return false.
        case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
            AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> Connected");
        case WifiDisplayStatus.DISPLAY_STATE_CONNECTING:
            AppLog.e(TAG, "WFDClient >> isResolutionAvailable >> Connecting");
            break;
        }
        return false;

    }

    /**
     * Accepts null, so onDestroy can pass dialogs that were never created.
     */
    private void closeDialog (Dialog dialog) {
        AppLog.i(TAG, "close Dialog :: " + dialog);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
