/*
 * Lists Wi-Fi Display sinks in a preference screen and drives scanning, connecting, cancelling and
 * disconnecting them through DisplayManager, with a Wi-Fi Direct channel used to query and remove
 * the P2P group. System broadcasts, a settings ContentObserver and MediaRouter callbacks all go
 * through scheduleUpdate, which ORs change flags into mPendingChanges and posts a single
 * mUpdateRunnable, so update rebuilds the remembered-route and unremembered-display lists once per
 * burst of events. An action-bar switch mirrors the WIFI_DISPLAY_ON global setting and, through
 * functionUpToSwitch, either brings up Wi-Fi and a scan or tears the session down, while
 * setActionBtnText maps the current WifiDisplayStatus to a scan, cancel or stop mode for the
 * bottom button. Scan and connection attempts are bounded by timeout runnables on mHandler that
 * onStop cancels. customizeActionBar must run before the switch is used, and unBindData in
 * onDestroy releases the managers, dialogs, channel and its handler thread.
 */
package com.almero.app.miracast;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.miracast.vtp.Constant;
import com.almero.app.miracast.vtp.NotiActionReceiver;

import java.util.List;

public class DeviceListFragment extends PreferenceFragment {
    private static final String TAG = "DeviceListFragment";
    /**
     * Bit flags for update and scheduleUpdate; several can be ORed together in mPendingChanges,
     * e.g. CHANGE_ROUTES | CHANGE_WIFI_DISPLAY_STATUS = 6.
     */
    private static final int CHANGE_SETTINGS = 1 << 0;
    private static final int CHANGE_ROUTES = 1 << 1;
    private static final int CHANGE_WIFI_DISPLAY_STATUS = 1 << 2;
    /**
     * -1 has every bit set, so each flag test in update passes and the status is re-read from
     * DisplayManager.
     */
    private static final int CHANGE_ALL = -1;

    /**
     * Modes of the bottom action button, stored in mActionButtonStatus by setActionBtnText and
     * dispatched on by mBtnActionClick; MENU_ID_DISABLE makes a click do nothing.
     */
    private static final int MENU_ID_DISABLE = 0;
    private static final int MENU_ID_SCAN = 1;
    private static final int MENU_ID_STOP = 2;
    private static final int MENU_ID_CANCEL = 3;

    /**
     * Delays in milliseconds for mScanTimeout and mConnectionTimeout posted on mHandler.
     */
    private static final int SCAN_TIMEOUT = 10000; // 10 Sec
    private static final int CONNECTION_TIMEOUT = 30000;// 30 Sec
    /**
     * Preference order values for list rows; Preference sorts lower orders first, so a connected
     * route is shown above available ones and unavailable ones last.
     */
    private static final int ORDER_CONNECTED = 2;
    private static final int ORDER_AVAILABLE = 3;
    private static final int ORDER_UNAVAILABLE = 4;

    /**
     * Value put in the "finishScreenSending" extra when the stop action opens PopupExit.
     */
    private static final int FINISH_SCREEN_SENDING_BY_OPTION = 1;

    /**
     * Static, so the flags outlive this fragment instance; mWFDconnected is also read and written
     * from outside through getWFDConnection and setWFDConnection.
     */
    private static boolean mP2pconnected = false;
    private static boolean mWFDconnected = false;

    private static ConnectivityManager mConnectivityManager = null;

    /**
     * Gate for starting a connection from a list tap; update sets it back to true on every rebuild
     * and row binding clears it while the active display is connecting or connected.
     */
    private static boolean preferenceTreeClickable = true;

    private MediaRouter mRouter;
    private DisplayManager mDisplayManager;

    private WifiDisplayStatus mWifiDisplayStatus;
    private PreferenceGroup mPairedDevicesCategory;
    private ProgressTitlePreference mUnpairedWifiDisplayPreference;

    /**
     * True from scanDisplay until disposeScan, mScanTimeout or connectDisplay clears it; it keeps
     * scanDisplay from arming a second timeout and keeps the unpaired group and its progress
     * visible.
     */
    private boolean mScanOnProgress;
    /**
     * True while a connect request is awaiting the platform; the progress indicator is only
     * stopped when both this and mScanOnProgress are false.
     */
    private boolean mConnectionOnProgress;
    /**
     * Set when a cancel has disconnected the display but the P2P group may still form; the next
     * P2P-connected broadcast then calls cancelConnectDisplay again to remove the group.
     */
    private boolean mCancelConnectOnProgress;

    /**
     * Change flags waiting for mUpdateRunnable; a nonzero value means the runnable is already
     * posted, so scheduleUpdate only posts when it is zero.
     */
    private int mPendingChanges;
    /**
     * True between onStart and onStop; scheduleUpdate drops changes while it is false, and onStart
     * performs a full update instead.
     */
    private boolean mStarted;

    private WifiManager mWifiManager;
    private WifiP2pManager mWifiP2pManager;
    private HandlerThread mProcessThread;
    private WifiP2pManager.Channel mChannel;
    private Switch mActionBarSwitch;

    private View mEmptyView;
    private View mActionBtnView;
    private Button mBtnAction;

    /**
     * Set when the Wi-Fi dialog turns Wi-Fi on; update consumes it once the feature state is on,
     * starting the deferred scan and unlocking the switch.
     */
    private boolean isSwitchingOn = false;
    /**
     * True while the Wi-Fi-on dialog flow is pending; it keeps a P2P-disabled broadcast from
     * unchecking the switch and lets P2P-enabled or onStart finish the flow.
     */
    private boolean isWifiPopup = false;

    private Handler mHandler;

    // Holds one of the MENU_ID_* values for the action button
    private static int mActionButtonStatus = 0;
    /**
     * While false, binding a remembered route whose address equals the stored last address can
     * raise the reconnect prompt; set true once the prompt is shown, a display is connected, or
     * the switch is turned off.
     */
    private boolean mAutoConnectDlgChecked = true;
    /**
     * Latest P2P connection info from WIFI_P2P_CONNECTION_CHANGED_ACTION; cancelConnectDisplay
     * switches on networkInfoState to pick between group removal and a display disconnect.
     */
    private NetworkInfo networkInfo = null;
    private NetworkInfo.State networkInfoState = null;
    private PreferenceScreen preferenceScreen = null;
    /**
     * Last seen orientation, so onConfigurationChanged rebuilds the empty view only when the
     * orientation actually changes.
     */
    private int mOrientation = 0;
    /**
     * Set only by mConnectionTimeout; the next DISPLAY_STATE_NOT_CONNECTED broadcast shows the
     * timeout toast and clears it, and a user cancel clears it first so no timeout toast appears.
     */
    private boolean mIsTimeoutToConnect = false;

    private AlertDialog mWifiOnDialog = null;
    private Dialog mDisconnectP2pDialog = null;
    private AlertDialog mAutoConnectDlg = null;

    /**
     * System property key holding the last connected sink address; Android keeps persist.*
     * properties across reboots, which lets the reconnect prompt match it later.
     */
    private final String prop_LastMacAddr = "persist.sys.wfd.LastAddr";
    /**
     * Address of the display seen connected during row binding, passed to the detail screen and
     * cleared by cancelConnectDisplay.
     */
    private String strDeviceConnectedAddress = null;

    /**
     * Acts on the mode last computed by setActionBtnText rather than re-reading the status, then
     * recomputes the label so the button reflects any state change made here.
     */
    private View.OnClickListener mBtnActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.i(TAG , "mBtnActionClick:: mActionButtonStatus >> " + mActionButtonStatus);
            switch (mActionButtonStatus) {
            case MENU_ID_SCAN:
                // Scan restarts only while the feature is on; disposeScan clears mScanOnProgress
                // first so scanDisplay's guard passes and a fresh timeout is armed.
                if (mWifiDisplayStatus.getFeatureState() ==
                    WifiDisplayStatus.FEATURE_STATE_ON) {
                    disposeScan();
                    scanDisplay();
                }
                break;
            case MENU_ID_STOP:
                // Stopping an active session goes through the PopupExit screen, started as a new
                // task with the finish option extra, instead of disconnecting here.
                Intent exitIntent = new Intent(getActivity(), PopupExit.class);
                exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                exitIntent.putExtra("finishScreenSending", FINISH_SCREEN_SENDING_BY_OPTION);
                startActivity(exitIntent);
                break;
            case MENU_ID_CANCEL:
                // Cleared before cancelling so the NOT_CONNECTED broadcast that follows shows no
                // timeout toast.
                mIsTimeoutToConnect = false;
                cancelConnectDisplay();
                Toast.makeText(getActivity(), R.string.toast_cancel_connect, Toast.LENGTH_SHORT)
                .show();
                break;
            default:
                break;
            }
            setActionBtnText();
        }
    };

    /**
     * Runs on the main thread for the five actions registered in onActivityCreated and keeps
     * mWifiDisplayStatus, mWFDconnected, mP2pconnected and the switch in step with the platform.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
                    AppLog.v(TAG, "BroadcastReceiver onReceive >> DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED");
                    // Replaces the shared status with the broadcast's copy; setActionBtnText,
                    // update and the row bindings all read this field.
                    mWifiDisplayStatus = intent.getParcelableExtra(
                            DisplayManager.EXTRA_WIFI_DISPLAY_STATUS);

                    if (mWifiDisplayStatus.getActiveDisplayState() ==
                        WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                        // Toast only on the transition into connected, since repeated connected
                        // broadcasts find mWFDconnected already true.
                        if (!mWFDconnected)
                            Toast.makeText(getActivity(), R.string.toast_connected,
                                    Toast.LENGTH_SHORT).show();

                        mWFDconnected = true;

                        // Once a session is up this screen closes itself unless the device detail
                        // screen is on top.
                        if (!isDetailActivityTop())
                            getActivity().finish();
                    } else if (mWifiDisplayStatus.getActiveDisplayState() ==
                            WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED) {

                        mWFDconnected = false;
                        // A plain disconnect passes silently; only a disconnect after
                        // mConnectionTimeout fired shows the timeout toast and may close the
                        // screen.
                        if (mIsTimeoutToConnect) {
                            Toast.makeText(getActivity(), R.string.toast_timeout_connect,
                                    Toast.LENGTH_SHORT).show();
                            mIsTimeoutToConnect = false;

                            if (!isActivityTop() && !isDetailActivityTop())
                                getActivity().finish();
                        }
                    } else {
                        mWFDconnected = false;
                    }
                    // The list is rebuilt later on mHandler, coalesced with other pending changes,
                    // and only if the fragment is started.
                    scheduleUpdate(CHANGE_WIFI_DISPLAY_STATUS);
                } else if (action.equals(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
                    AppLog.v(TAG, "BroadcastReceiver >> WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION");
                    // A missing extra gives -1, which matches neither branch and leaves the switch
                    // untouched.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

                    if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                        AppLog.v(TAG, "DeviceListFragment >> BroadcastReceiver >> WifiP2pManager.WIFI_P2P_STATE_DISABLED");
                        // The switch follows P2P going off except while the Wi-Fi-on dialog flow
                        // is pending, so a transient disabled state does not cancel it.
                        if (!isWifiPopup)
                            mActionBarSwitch.setChecked(false);
                    } else if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        // P2P coming up after the dialog enabled Wi-Fi completes the flow: the
                        // dialog is dismissed and a scan starts or the switch is checked.
                        if (isWifiPopup) {
                            AppLog.v(TAG, "DeviceListFragment >> BroadcastReceiver >> WifiP2pManager.WIFI_P2P_STATE_ENABLED & isWifiPopup on");
                            disposeWifiOnDialogScanOn();
                        }
                    }
                } else if (action.equals(
                        WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
                    networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    networkInfoState = networkInfo.getState();

                    // A group forming while a cancel is pending means the cancelled connection
                    // still completed, so cancelConnectDisplay runs again and now takes its
                    // removeGroup path.
                    if (networkInfo.isConnected()) {
                        mP2pconnected = true;
                        if (mCancelConnectOnProgress) {
                            mIsTimeoutToConnect = false;
                            cancelConnectDisplay();
                        }
                        AppLog.v(TAG, "BroadcastReceiver >> " +
                                "WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION >> networkInfo is Connected");
                    } else {
                        mP2pconnected = false;
                        // The switch is locked when turned off during a live session; it is
                        // unlocked here once the P2P link is actually down.
                        if (!mActionBarSwitch.isClickable()) {
                            AppLog.d(TAG, "BroadcastReceiver >> " +
                                    "WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION >> networkInfo Not Connected >> Switch Unlock");
                            mActionBarSwitch.setClickable(true);
                        }
                        AppLog.v(TAG, "BroadcastReceiver >> " +
                                "WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION >> networkInfo Not Connected");
                    }
                } else if (action.equals(NotiActionReceiver.CLIENT_OFF_INTENT_FILTER)) {
                    AppLog.v(TAG,"BroadcastReceiver >> NotiActionReceiver.CLIENT_OFF_INTENT_FILTER");
                    mActionBarSwitch.setChecked(false);
                } else if (action.equals(NotiActionReceiver.CLIENT_ON_INTENT_FILTER)) {
                    AppLog.v(TAG,"BroadcastReceiver >> NotiActionReceiver.CLIENT_ON_INTENT_FILTER");
                    mActionBarSwitch.setChecked(true);

                }
            }
        }
    };

    /**
     * The Handler is bound to the looper of the thread constructing the fragment, so onChange runs
     * there and not on a binder thread.
     */
    private final ContentObserver mSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            AppLog.i(TAG, "ContentObserver");
            // Every observed setting is treated as a status change so update re-reads
            // WifiDisplayStatus.
            scheduleUpdate(CHANGE_WIFI_DISPLAY_STATUS);
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppLog.i(TAG, "onCreate");
        Context context = getActivity();
        mRouter = (MediaRouter)context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mDisplayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        mWifiP2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mProcessThread = new HandlerThread("WiFiUtil");
        mProcessThread.start();
        mChannel = mWifiP2pManager.initialize(context, mProcessThread.getLooper(), null);
        mOrientation = getResources().getConfiguration().orientation;
        mHandler = new Handler();

        // The preference XML must be added before getPreferenceScreen is used by update.
        addPreferencesFromResource(R.xml.wifi_display_settings);
        setHasOptionsMenu(true);
        // Asynchronous; mP2pconnected is only set when the connection info callback arrives on the
        // P2P thread.
        checkP2pConnected();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.i(TAG, "onActivityCreated");
        customizeActionBar();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEmptyView = li.inflate(R.layout.preference_empty, null, false);
        // The action button layout is attached to the list view's grandparent so it sits outside
        // the scrolling list.
        mActionBtnView =li.inflate(R.layout.btn_action, (ViewGroup)getListView().getParent().getParent(), true);

        // Created here because scanDisplay and disposeScan call its progress methods before update
        // has added it to the screen.
        mUnpairedWifiDisplayPreference = new ProgressTitlePreference(getActivity(), null);

        ((ViewGroup)getListView().getParent()).addView(mEmptyView);
        mBtnAction = getActivity().findViewById(R.id.action_button_id);
        getListView().setEmptyView(mEmptyView);
        mBtnAction.setOnClickListener(mBtnActionClick);
        setActionBtnText();
        getdisplayStatus();

        // Forces WIFI_DISPLAY_ON to 1 on every creation; the observer registered in onStart then
        // sees later changes to it.
        Settings.Global.putInt(getActivity().getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 1);
        /* Switch OnCheckedChangeListener */
        mActionBarSwitch.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);

        // The checked-change listener is already set, so these setChecked calls run
        // functionUpToSwitch when they change the state; with Wi-Fi off the switch stays unchecked
        // and the user is asked to enable it.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            AppLog.d(TAG, "onActivityCreated >> Wifi Enabled");
            mActionBarSwitch.setChecked(true);
        } else {
            AppLog.d(TAG, "DeviceListFragment >> onActivityCreated >> Wifi NOT Enabled");
            mActionBarSwitch.setChecked(false);
            showWifiOnDialog();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(NotiActionReceiver.CLIENT_OFF_INTENT_FILTER);
        intentFilter.addAction(NotiActionReceiver.CLIENT_ON_INTENT_FILTER);
        // Registered as not exported so only this app and the system can deliver the custom
        // actions; onDestroy unregisters it.
        getActivity().registerReceiver(mReceiver,
                intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.d(TAG, "onConfigurationChanged........" + newConfig.toString());
        if (mOrientation != newConfig.orientation) {
            if (mEmptyView != null){
                ((ViewGroup)getListView().getParent()).removeView(mEmptyView);
                getListView().setEmptyView(null);
                mEmptyView = null;
            }
            mEmptyView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preference_empty, null, false);
            ((ViewGroup)getListView().getParent()).addView(mEmptyView);
            getListView().setEmptyView(mEmptyView);
            mOrientation = newConfig.orientation ;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mStarted = true;

        AppLog.i(TAG, "onStart");
        Context context = getActivity();

        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.WIFI_DISPLAY_ON), false,
                mSettingsObserver);
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.WIFI_DISPLAY_CERTIFICATION_ON), false,
                mSettingsObserver);
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.WIFI_DISPLAY_WPS_CONFIG), false,
                mSettingsObserver);
        mRouter.addCallback(MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY, mRouterCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        // Returning after Wi-Fi was turned on elsewhere finishes a pending Wi-Fi-on dialog flow.
        if (isWifiPopup) {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                disposeWifiOnDialogScanOn();
            }
        }
        // Both connected flags still set while the status is neither connected nor connecting
        // means a P2P group remains without a display session, so the user is asked to remove it.
        if (mP2pconnected &&
                mWFDconnected &&
                (mWifiDisplayStatus.getActiveDisplayState() != WifiDisplayStatus.DISPLAY_STATE_CONNECTED) &&
                (mWifiDisplayStatus.getActiveDisplayState() != WifiDisplayStatus.DISPLAY_STATE_CONNECTING)) {
            showDisconnectP2pDialog();
        }
        // Direct full rebuild rather than scheduleUpdate, since nothing was rebuilt while stopped.
        update(CHANGE_ALL);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.i(TAG, "onStop");
        mStarted = false;
        Context context = getActivity();
        context.getContentResolver().unregisterContentObserver(mSettingsObserver);
        if (mRouter != null) {
            mRouter.removeCallback(mRouterCallback);
        }

        disposeScan();

        mHandler.removeCallbacks(mScanTimeout);
        mScanOnProgress = false;

        mHandler.removeCallbacks(mConnectionTimeout);
        mConnectionOnProgress = false;
        mIsTimeoutToConnect = false;

        unscheduleUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.i(TAG, "onDestroy :: WFD Status :: " + mWifiDisplayStatus.getActiveDisplayState());
        Context context = getActivity();
        context.unregisterReceiver(mReceiver);
        unBindData();
    }

    /**
     * Same mapping as setActionBtnText without touching the UI or mWFDconnected; with the switch
     * checked but the feature not on, the previous mode is returned unchanged.
     */
    public int getActionButtonStatus() {
        if (mActionBarSwitch.isChecked()) {
            if (mWifiDisplayStatus.getFeatureState() ==
                    WifiDisplayStatus.FEATURE_STATE_ON) {
                if (mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTING) {
                    AppLog.v(TAG, "getActionButtonStatus >> Call Menu with connecting");
                    mActionButtonStatus = MENU_ID_CANCEL;
                } else if (mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                    AppLog.v(TAG, "getActionButtonStatus >> Call Menu with connected");
                    mActionButtonStatus = MENU_ID_STOP;
                } else {
                    AppLog.v(TAG, "getActionButtonStatus >> Call Menu with etc.");
                    mActionButtonStatus = MENU_ID_SCAN;
                }
            }
        } else {
            AppLog.v(TAG, "getActionButtonStatus >> ActionBar Switch NOT checked");
            mActionButtonStatus = MENU_ID_DISABLE;
        }
        return mActionButtonStatus;
    }

    /**
     * Maps switch and status to button mode and label: connecting gives cancel, connected gives
     * stop, anything else scan; with the switch off the button is disabled. It also rewrites
     * mWFDconnected, and with a null status or the feature off the button is enabled but keeps its
     * old label and mode.
     */
    public void setActionBtnText() {
        AppLog.i(TAG, "setActionBtnText");
        if (mActionBarSwitch.isChecked()) {
            mBtnAction.setClickable(true);
            mBtnAction.setEnabled(true);
            if (mWifiDisplayStatus != null) {
                if (mWifiDisplayStatus.getFeatureState() ==
                        WifiDisplayStatus.FEATURE_STATE_ON) {
                    if (mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTING) {
                        AppLog.v(TAG, "setActionBtnText >> Call Menu with connecting");
                        mActionButtonStatus = MENU_ID_CANCEL;
                        mWFDconnected = false;
                        mBtnAction.setText(R.string.cancel);
                    } else if (mWifiDisplayStatus.getActiveDisplayState() ==
                            WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                        AppLog.v(TAG, "setActionBtnText >> Call Menu with connected");
                        mActionButtonStatus = MENU_ID_STOP;
                        mWFDconnected = true;
                        mBtnAction.setText(R.string.stop);
                    } else {
                        AppLog.v(TAG, "setActionBtnText >> Call Menu with etc.");
                        mActionButtonStatus = MENU_ID_SCAN;
                        mWFDconnected = false;
                        mBtnAction.setText(R.string.search_device);
                    }
                }
            }
        } else {
            AppLog.v(TAG, "setActionBtnText >> ActionBar Switch NOT checked");
            mActionButtonStatus = MENU_ID_DISABLE;
            mWFDconnected = false;
            mBtnAction.setText(R.string.search_device);
            mBtnAction.setClickable(false);
            mBtnAction.setEnabled(false);
        }
    }

    /**
     * Linear search by exact, case-sensitive address; an empty array gives false.
     */
    private static boolean contains(WifiDisplay[] displays, String address) {
        AppLog.i(TAG, "contains");
        boolean result = false;
        for (WifiDisplay d : displays) {
            if (d.getDeviceAddress().equals(address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing while a scan is in progress, so repeated taps do not stack timeouts; the flag
     * is set before update so the unpaired group stays on screen during the scan.
     */
    public void scanDisplay() {
        AppLog.i(TAG, "scanDisplay");
        if (!mScanOnProgress) {
            mHandler.postDelayed(mScanTimeout, SCAN_TIMEOUT);
            mScanOnProgress = true;
            update(CHANGE_ALL);
            if (mDisplayManager != null) {
                AppLog.v(TAG, "scanDisplay >> mDisplayManager not null");
                mDisplayManager.startWifiDisplayScan();
                AppLog.v(TAG, "scanDisplay >> mDisplayManager not null >> startWifiDisplayScan");

                mUnpairedWifiDisplayPreference.startProgress(R.string.progress_text_refresh);
                AppLog.v(TAG, "scanDisplay >> mDisplayManager not null >> startProgress");

            } else {
                AppLog.v(TAG, "scanDisplay >> mDisplayManager null");
            }
        }
    }


    /**
     * Stops the local scan timer, asks the platform to stop only if the status says it is
     * scanning, and hides the progress indicator only when no connection attempt is running.
     */
    public void disposeScan() {
        AppLog.i(TAG, "disposeScan");
        if (mScanOnProgress) {
            AppLog.v(TAG, "disposeScan >> mScanOnProgress == true");
            mHandler.removeCallbacks(mScanTimeout);
            mScanOnProgress = false;
        }

        if (mWifiDisplayStatus.getScanState() ==
            WifiDisplayStatus.SCAN_STATE_SCANNING) {
            AppLog.v(TAG, "disposeScan >> WifiDisplayStatus.SCAN_STATE_SCANNING");
            mDisplayManager.stopWifiDisplayScan();
        }

        if (!mScanOnProgress && !mConnectionOnProgress) {
            AppLog.v(TAG, "disposeScan >> mScanOnProgress == false &&  mConnectionOnProgress == false");
            mUnpairedWifiDisplayPreference.stopProgress();
        }
    }

    /**
     * Arms the connection timeout before asking to connect; if the display cannot connect, only
     * the timeout remains and it will later run cancelConnectDisplay.
     */
    public void connectDisplay(WifiDisplay display) {
        AppLog.i(TAG,"connectDisplay");
        mConnectionOnProgress = true;
        mCancelConnectOnProgress = false;
        mScanOnProgress = false;
        mHandler.postDelayed(mConnectionTimeout, CONNECTION_TIMEOUT);
        if (mDisplayManager != null) {
            AppLog.v(TAG,"connectDisplay >> mDisplayManager!= null");
            pairWifiDisplay(display);
        } else {
            AppLog.e("connectDisplay >> mDisplayManager null");
        }
    }

    /**
     * Two-step cancel: when the P2P link is not connected, or on a first call while it is, the
     * display is disconnected and mCancelConnectOnProgress set; a second call while P2P is
     * connected removes the group and the flag is cleared when removal succeeds. Example: Cancel
     * during connecting disconnects the display; if the group then forms, the receiver calls this
     * again and the group is removed.
     */
    public void cancelConnectDisplay() {
        AppLog.i(TAG,"cancelConnectDisplay");
        mConnectionOnProgress = false;
        mHandler.removeCallbacks(mConnectionTimeout);
        AppLog.v(TAG, "cancelConnectDisplay >> networkInfoState : " + networkInfoState.toString());
        if (mWifiP2pManager != null) {
            switch (networkInfoState) {
            case CONNECTED:
                if (mCancelConnectOnProgress) {
                    mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onFailure(int reasonCode) {
                            AppLog.e(TAG, "cancelConnectDisplay() >> removeGroup >> onFailure resonCode : " + reasonCode);
                        }
                        @Override
                        public void onSuccess() {
                            mCancelConnectOnProgress = false;
                            AppLog.v(TAG, "cancelConnectDisplay >> mCancelConnectOnProgress : false");
                            AppLog.v(TAG, "cancelConnectDisplay() >> removeGroup >> onSuccess");
                        }
                    });
                } else {
                    disconnectDisplay();
                    AppLog.v(TAG, "cancelConnectDisplay >> mCancelConnectOnProgress : true");
                    mCancelConnectOnProgress = true;
                }
                break;
            default:
                disconnectDisplay();
                AppLog.v(TAG, "cancelConnectDisplay >> mCancelConnectOnProgress : true");
                mCancelConnectOnProgress = true;
                break;
            }
            update(CHANGE_ROUTES);
        } else {
            AppLog.e("cancelConnectDisplay >> mWifiP2pManager null");
        }
        strDeviceConnectedAddress = null;
    }

    /**
     * Re-acquires DisplayManager if unBindData cleared it, refreshes the list only if a session
     * was connected, and always broadcasts Constant.APPALLFINISH afterwards.
     */
    public void disconnectDisplay() {
        AppLog.i(TAG,"disconnectDisplay");
        mConnectionOnProgress = false;
        if (mDisplayManager == null) {
            mDisplayManager = (DisplayManager)getActivity().getSystemService(Context.DISPLAY_SERVICE);
        }

        if (mDisplayManager != null) {
            mDisplayManager.disconnectWifiDisplay();
            if (mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                AppLog.v(TAG,"disconnectDisplay >> mDisplayManager!= null && WFD Connected");
                update(CHANGE_ALL);
            }
        }
        Intent finishIntent = new Intent(Constant.APPALLFINISH);
        getActivity().sendBroadcast(finishIntent);
    }

    /**
     * Copies the current status from DisplayManager into mWifiDisplayStatus; a null manager leaves
     * the previous value in place.
     */
    public void getdisplayStatus() {
        AppLog.i(TAG,"getdisplayStatus");
        if (mDisplayManager == null) {
            AppLog.e(TAG,"getdisplayStatus >> mDisplayManager null");
        }

        if (mDisplayManager != null) {
            AppLog.v(TAG,"getdisplayStatus >> mDisplayManager : " + mDisplayManager.getWifiDisplayStatus());
            mWifiDisplayStatus = mDisplayManager.getWifiDisplayStatus();
        }

        if (mWifiDisplayStatus != null) {
            AppLog.v(TAG,"getdisplayStatus >> mWifiDisplayStatus.getActiveDisplayState : " + mWifiDisplayStatus.getActiveDisplayState());
        }
    }

    /**
     * Opens the detail screen as a new task, passing the display's names and address plus the
     * currently connected address, which may be null.
     */
    private void callDeviceDetailsSetting(WifiDisplay display) {
        AppLog.i(TAG,"callDeviceDetailsSetting");
        Intent intent = new Intent(getActivity(), DeviceDetailSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constant.DEVICE_FRIENDLY_NAME, display.getFriendlyDisplayName());
        intent.putExtra(Constant.DEVICE_NAME, display.getDeviceName());
        intent.putExtra(Constant.DEVICE_ADDRESS, display.getDeviceAddress());
        intent.putExtra(Constant.DEVICE_CONNECTED_ADDRESS, strDeviceConnectedAddress);

        startActivity(intent);
    }

    /**
     * Checks whether the top activity of the front task belongs to this class's package or one of
     * two subpackages; on recent platform versions getRunningTasks only reports the caller's own
     * tasks.
     */
    private boolean isActivityTop() {
        AppLog.i(TAG,"check if Activity Top is true or not");
        ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        String activityPackageName = taskList.get(0).topActivity.getPackageName();

        if (activityPackageName != null) {
            if (activityPackageName.equalsIgnoreCase("com.almero.app.miracast"))
                return true;
            else if (activityPackageName.equalsIgnoreCase("com.almero.app.miracast.preference"))
                return true;
            else if (activityPackageName.equalsIgnoreCase("com.almero.app.miracast.vtp"))
                return true;

        }
        return false;
    }

    /**
     * Case-insensitive match of the front task's top activity class against the device detail
     * screen.
     */
    private boolean isDetailActivityTop() {
        AppLog.i(TAG,"check if Detail activity Top is true or not");
        ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        String activityClassName = taskList.get(0).topActivity.getClassName();

        AppLog.e(TAG, "Class Name :::::::::: " + activityClassName);
        if (activityClassName != null) {
            if (activityClassName.equalsIgnoreCase("com.almero.app.miracast.DeviceDetailSettings"))
                return true;

        }
        return false;
    }

    /**
     * Shows at most one Wi-Fi prompt at a time and marks the flow pending with isWifiPopup.
     */
    private void showWifiOnDialog() {
        AppLog.i(TAG, "showWifiOnDialog");

        if (mWifiOnDialog == null || !mWifiOnDialog.isShowing()) {
            isWifiPopup = true;
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(getString(R.string.connecting_dialog_title))
            .setMessage(R.string.connecting_dialog_wifi_on);

            ab.setPositiveButton(
                getString(R.string.connecting_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppLog.i(TAG, "showWifiOnDialog >> PositiveButton onClick");
                        // If Wi-Fi is still off, the switch is locked, the hotspot stopped and
                        // Wi-Fi enabled; scanning then waits for the P2P-enabled broadcast or for
                        // update via isSwitchingOn.
                        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                            AppLog.v(TAG, "showWifiOnDialog >> PositiveButton onClick >> WifiManager.WIFI_STATE_ENABLED");

                            /* TURN ON WIFI */
                            mActionBarSwitch.setClickable(false);
                            isSwitchingOn = true;
                            mWifiManager.stopSoftAp();
                            mWifiManager.setWifiEnabled(true);

                            isWifiPopup = true;
                            Toast.makeText(getActivity(), R.string.connecting_wifi_turned_on,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            AppLog.w(TAG , "showWifiOnDialog >> PositiveButton onClick >> NOT WifiManager.WIFI_STATE_ENABLED");
                            // Wi-Fi came on meanwhile: scan now, or check the switch so its
                            // listener starts the scan.
                            if (mActionBarSwitch.isChecked()) {
                                AppLog.v(TAG, "showWifiOnDialog >> PositiveButton onClick >> NOT WifiManager.WIFI_STATE_ENABLED >> Switch true");
                                scanDisplay();
                            } else {
                                AppLog.v(TAG, "showWifiOnDialog >> PositiveButton onClick >> NOT WifiManager.WIFI_STATE_ENABLED >> Switch false");
                                mActionBarSwitch.setChecked(true);
                            }
                            isWifiPopup = false;
                        }
                        dialog.dismiss();
                    }
                });
            ab.setNegativeButton(
                    getString(R.string.connecting_dialog_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppLog.v(TAG, "showWifiOnDialog >> NegativeButton onClick");
                            // Declining unchecks the switch, which turns the feature off through
                            // the listener, and tells the shortcut receiver the feature is off.
                            mActionBarSwitch.setChecked(false);

                            sendBroadcastToEasysettings(false);
                            isWifiPopup = false;
                            dialog.dismiss();
                        }
                    });
            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back-key cancel also unchecks the switch but sends no shortcut broadcast.
                    AppLog.v(TAG, "showWifiOnDialog >> Cancel onClick");
                    mActionBarSwitch.setChecked(false);
                    isWifiPopup = false;
                    dialog.dismiss();
                }
            });

            mWifiOnDialog = ab.create();
            mWifiOnDialog.setCanceledOnTouchOutside(false);
            mWifiOnDialog.show();
        }
    }

    private void disposeWifiOnDialogScanOn() {
        // Finishes the Wi-Fi-on flow once Wi-Fi is up; it runs even if the dialog was already
        // dismissed, as long as it was created once.
        AppLog.i(TAG, "disposeWifiOnDialogScanOn");
        if (mWifiOnDialog != null) {
            AppLog.v(TAG, "disposeWifiOnDialog called >> mWifiOnDialog not null");
            mWifiOnDialog.dismiss();
            isWifiPopup = false;
            isSwitchingOn = false;
            if (mActionBarSwitch.isChecked()) {
                AppLog.v(TAG, "disposeWifiOnDialogScanOn >> mWifiOnDialog not null >> mActionbar on");
                scanDisplay();
            } else {
                AppLog.v(TAG, "disposeWifiOnDialogScanOn >> mWifiOnDialog not null >> mActionbar off");
                mActionBarSwitch.setChecked(true);
            }
        }
    }

    /**
     * Stores the address in the persistent system property; a null address is ignored.
     */
    public void setMiracastProp_lastAddr(String addr) {
        AppLog.i(TAG,"setMiracastProp_lastAddr :: " + addr);
        if (addr != null) {
            AppLog.v(TAG, "setMiracastProp_lastAddr >> addr != null");
            SystemProperties.set(prop_LastMacAddr, addr);
        }
    }

    /**
     * Returns the stored last address, or null when the property is unset.
     */
    public String getMiracastProp_lastAddr() {
        AppLog.i(TAG,"getMiracastProp_lastAddr");
        String lastAddr = SystemProperties.get(prop_LastMacAddr, null);
        if (lastAddr != null) {
            AppLog.v(TAG,"lastAddr :: " + lastAddr);
        } else {
            AppLog.e(TAG,"lastAddr null");
        }
        return lastAddr;
    }

    /**
     * Static so other screens can read the tap gate; update resets it to true on each rebuild.
     */
    public static void setPreferenceTreeClickable(boolean on) {
        preferenceTreeClickable = on;
    }

    public static boolean getPreferenceTreeClickable() {
        return preferenceTreeClickable;
    }

    /**
     * Static accessors for the shared session flag, which setActionBtnText and the receiver also
     * rewrite.
     */
    public static void setWFDConnection(boolean on) {
        mWFDconnected = on;
    }

    public static boolean getWFDConnection() {
        return mWFDconnected;
    }

    /* Call to MainSwitch on/off */
    private void functionUpToSwitch(boolean on) {
        // On: announces the state, prompts for Wi-Fi if needed, then either offers removal of a
        // leftover P2P group or scans. Off: clears connection state, locks the switch if a session
        // is live, closes dialogs and scan unless finishing, and disconnects. Either way the
        // button is refreshed last.
        AppLog.i(TAG,"functionUpToSwitch");
        if (on) {
            AppLog.v(TAG,"functionUpToSwitch >> Swtich on");
            // The shortcut broadcast also checks the switch if it is unchecked; the listener then
            // runs again only if the state changes.
            sendBroadcastToEasysettings(on);
            if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                AppLog.w(TAG,"functionUpToSwitch >> Swtich on >> NOT WifiManager.WIFI_STATE_ENABLED");
                // No Wi-Fi prompt while a hotspot is being turned off.
                if (mWifiManager.getWifiApState () != WifiManager.WIFI_AP_STATE_DISABLING) {
                    showWifiOnDialog();
                }
            }
            if (mWifiDisplayStatus != null) {
                if (mWifiDisplayStatus.getActiveDisplayState() !=
                    WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                    AppLog.v(TAG,"functionUpToSwitch >> Swtich on >> && WIFIDISPLAY NOT CONNECTED");
                    // Arms the reconnect prompt for the next binding of the last used route.
                    mAutoConnectDlgChecked = false;
                    // A P2P group without a display session blocks scanning, so the user is asked
                    // to remove it unless a connection is already forming.
                    if (mP2pconnected) {
                        if (mWifiDisplayStatus.getActiveDisplayState() !=
                            WifiDisplayStatus.DISPLAY_STATE_CONNECTING) {
                            AppLog.w(TAG,"functionUpToSwitch >> Swtich on >> && WIFIDISPLAY NOT CONNECTED >> P2P Connected :: " + mWifiDisplayStatus.getActiveDisplayState());
                            showDisconnectP2pDialog();
                        }
                    } else {
                        AppLog.v(TAG,"functionUpToSwitch >> Swtich on >> && WIFIDISPLAY NOT CONNECTED >> P2P not Connected");
                        // Without Wi-Fi no scan starts now; the Wi-Fi dialog flow starts it later.
                        if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                            AppLog.v(TAG,"functionUpToSwitch >> Swtich on >> && WIFIDISPLAY NOT CONNECTED >> P2P not Connected >> WIFI STATE NOT ENABLE");
                            return;
                        }
                        AppLog.v(TAG,"functionUpToSwitch >> Swtich on >> && WIFIDISPLAY NOT CONNECTED >> P2P not Connected >> WIFI ENABLED");
                        scanDisplay();
                    }
                }
            }
            // With no status yet, scanning proceeds anyway.
            if (mWifiDisplayStatus == null) {
                AppLog.e(TAG,"functionUpToSwitch >> Swtich on >> mWifiDisplayStatus null");
                scanDisplay();
            }
        } else {
            AppLog.v(TAG,"functionUpToSwitch >> Swtich off");
            mAutoConnectDlgChecked = true;
            mConnectionOnProgress = false;
            mIsTimeoutToConnect = false;
            mHandler.removeCallbacks(mConnectionTimeout);
            sendBroadcastToEasysettings(on);
            // While a session is live, the switch stays locked until the P2P-disconnected
            // broadcast unlocks it, so the user cannot toggle it mid-teardown.
            if (mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                mActionBarSwitch.setClickable(false);
                AppLog.v(TAG, "functionUpToSwitch >> Swtich off >> Switch locked");
            }

            // Dialog and scan cleanup is skipped when the activity is finishing; onDestroy's
            // unBindData handles it then.
            if (!getActivity().isFinishing()) {
                AppLog.v(TAG,"functionUpToSwitch >> Swtich off >> disposescan / disconnect / disposedialog");
                disposedialog();
                disposeScan();
            }
            disconnectDisplay();
        }
        setActionBtnText();
    }

    /**
     * Dismisses the P2P-disconnect and reconnect dialogs if showing; the Wi-Fi dialog is left
     * alone.
     */
    private void disposedialog() {
        AppLog.i(TAG,"disposedialog");
        if (mDisconnectP2pDialog != null && mDisconnectP2pDialog.isShowing()) {
            AppLog.v(TAG,"disposedialog >> mDisconnectP2pDialog now showing");
            mDisconnectP2pDialog.dismiss();
        }
        if (mAutoConnectDlg != null && mAutoConnectDlg.isShowing()) {
            AppLog.v(TAG,"disposedialog >> mAutoConnectDlg now showing");
            mAutoConnectDlg.dismiss();
        }
    }

    public void checkP2pConnected() {
        // Refreshes mP2pconnected from the group state; the result arrives later on the P2P
        // handler thread, so the value logged at the end is the one from before this request.
        AppLog.i(TAG,"CheckP2pConnected");
        if (mConnectivityManager == null) {
            AppLog.e(TAG,"mCheckP2pConnected >> mConnectivityManager null");
            mConnectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mWifiP2pManager != null) {
            mWifiP2pManager.requestConnectionInfo(mChannel,
               new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                    AppLog.e(TAG,"mCheckP2pConnected >> onConnectionInfoAvailable groupFormed : " + info.groupFormed);
                    if (info.groupFormed) {
                        mP2pconnected = true;
                    } else {
                        mP2pconnected = false;
                    }
                }
            });
            AppLog.e(TAG,"mCheckP2pConnected >> mCheckP2pConnected return : " + mP2pconnected);
        }
    }

    public void showDisconnectP2pDialog() {
        // Asks whether to remove an existing P2P group; yes removes it and starts a scan at once
        // without waiting for the removal result, while no or back unchecks the switch, turning
        // the feature off.
        AppLog.i(TAG, "disconnectP2pDialog");
        if (mDisconnectP2pDialog == null || !mDisconnectP2pDialog.isShowing()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(getString(R.string.connecting_dialog_title))
            .setMessage(R.string.connecting_p2p_disconnect);

            ab.setPositiveButton(
                getString(R.string.connecting_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppLog.i(TAG,"disconnectP2pDialog >> disconnectP2p");
                        disconnectP2p();
                        scanDisplay();
                    }
                });
            ab.setNegativeButton(
                    getString(R.string.connecting_dialog_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mActionBarSwitch.setChecked(false);
                        }
                    });
            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mActionBarSwitch.setChecked(false);
                    AppLog.v(TAG,"Disconnect_dialog setOnCancelListener");
                }
            });
            // Creates and shows the dialog only when no earlier one is still showing.
            if (mDisconnectP2pDialog == null || !mDisconnectP2pDialog.isShowing()) {
                mDisconnectP2pDialog = ab.create();
                mDisconnectP2pDialog.setCanceledOnTouchOutside(false);
                mDisconnectP2pDialog.show();
            } else {
                AppLog.v(TAG,"mDisconnectP2p_dialog already created");
            }
        }
    }
    public void disconnectP2p() {
        // Removes the current P2P group through the channel; the result is only logged on the P2P
        // thread.
        AppLog.i(TAG,"disconnectP2p()");
        mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                AppLog.e(TAG, "disconnectP2p() >> onFailure resonCode : " + reasonCode);
            }
            @Override
            public void onSuccess() {
                AppLog.i(TAG, "disconnectP2p() >> onSuccess");
            }
        });

    }
    /**
     * Rebuilds the whole screen: clears it, adds remembered routes that have a matching
     * WifiDisplay, then unremembered available displays, updates progress and timeout state from
     * the status, and finally refreshes the button label.
     */
    private void update(int changes) {
        AppLog.i(TAG, "update");
        boolean invalidateOptions = false;
        // Taps are re-enabled on every rebuild; binding a connecting or connected active row
        // disables them again.
        setPreferenceTreeClickable(true);
        if ((changes & CHANGE_SETTINGS) != 0) {
            AppLog.v(TAG, "update >> changes & CHANGE_SETTINGS) != 0");
            invalidateOptions = true;
        }
        if ((changes & CHANGE_WIFI_DISPLAY_STATUS) != 0) {
            AppLog.v(TAG, "update >> (changes & CHANGE_WIFI_DISPLAY_STATUS) != 0");
            // The status is re-read only for status changes; a routes-only update keeps the cached
            // copy.
            mWifiDisplayStatus = mDisplayManager.getWifiDisplayStatus();
            invalidateOptions = true;
        }

        preferenceScreen = getPreferenceScreen();
        // removeAll detaches both categories, so each is cleared and re-added below.
        preferenceScreen.removeAll();

        // Add all known remembered devices.
        if (mPairedDevicesCategory == null) {
            AppLog.v(TAG, "update >> mPairedDevicesCategory == null");
            mPairedDevicesCategory = new PreferenceCategory(getActivity());
            mPairedDevicesCategory.setTitle(R.string.paired_device_info);
        } else {
            AppLog.v(TAG, "update >> mPairedDevicesCategory != null");
            mPairedDevicesCategory.removeAll();
        }
        preferenceScreen.addPreference(mPairedDevicesCategory);

        // Remote display routes become rows only if createRoutePreference finds a display with the
        // route's address.
        final int routeCount = mRouter.getRouteCount();
        for (int i = 0; i < routeCount; i++) {
            MediaRouter.RouteInfo route = mRouter.getRouteAt(i);
            if (route.matchesTypes(MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY)) {
                AppLog.i(TAG, "update >> addPreference createRoutePreference , Count : " + i);
                Preference routePreference = createRoutePreference(route);
                if (routePreference != null) {
                    mPairedDevicesCategory.addPreference(routePreference);
                }
            }
        }

        // An empty remembered category is removed so no bare heading is shown.
        if (mPairedDevicesCategory.getPreferenceCount() == 0) {
            AppLog.w(TAG, "update >> getPreferenceCount 0");
            preferenceScreen.removePreference(mPairedDevicesCategory);
        }


        // Add all unknown available devices.
        if (mUnpairedWifiDisplayPreference == null) {
            AppLog.v(TAG, "update >> mUnpairedWifiDisplayPreference null");
            mUnpairedWifiDisplayPreference = new ProgressTitlePreference(getActivity(), null);
        } else {
            AppLog.v(TAG, "update >> mUnpairedWifiDisplayPreference Not null");
            mUnpairedWifiDisplayPreference.removeAll();
        }

        preferenceScreen.addPreference(mUnpairedWifiDisplayPreference);
        if (mWifiDisplayStatus != null) {

            if (mWifiDisplayStatus.getFeatureState() ==
                    WifiDisplayStatus.FEATURE_STATE_ON) {
                // Unremembered group lists displays that are available and not the active one, so
                // a connected sink appears only among the remembered routes.
                for (WifiDisplay d : mWifiDisplayStatus.getDisplays()) {
                    if (!d.isRemembered() && d.isAvailable()
                            && !d.equals(mWifiDisplayStatus.getActiveDisplay())) {
                        AppLog.v(TAG, "update >> addPreference UnpairedWifiDisplayPreference");
                        mUnpairedWifiDisplayPreference.addPreference(
                                new UnpairedWifiDisplayPreference(getActivity(), d));
                    }
                }
                // Completes the Wi-Fi-on flow started from the dialog: the deferred scan starts
                // and the switch lock is lifted.
                if (isSwitchingOn) {
                    AppLog.v(TAG, "update >> isSwitchingOn");
                    isSwitchingOn = false;
                    scanDisplay();
                    mActionBarSwitch.setClickable(true);
                }
                // While connecting, the scan is stopped but the progress indicator stays on for
                // the connection.
                if (mWifiDisplayStatus.getActiveDisplayState() ==
                        WifiDisplayStatus.DISPLAY_STATE_CONNECTING) {
                    AppLog.v(TAG, "update >> DISPLAY_STATE_CONNECTING");
                    disposeScan();
                    mUnpairedWifiDisplayPreference.startProgress();
                } else {
                    AppLog.v(TAG, "update >> NOT DISPLAY_STATE_CONNECTING");
                    if (!mScanOnProgress && !mConnectionOnProgress) {
                        mUnpairedWifiDisplayPreference.stopProgress();
                    }
                }
                // A connected session ends the connection attempt: its timeout is removed so
                // mConnectionTimeout cannot cancel the live session.
                if (mWifiDisplayStatus.getActiveDisplayState() ==
                        WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                    AppLog.v(TAG, "update >> DISPLAY_STATE_CONNECTED");
                    mHandler.removeCallbacks(mConnectionTimeout);
                    mIsTimeoutToConnect = false;
                    mUnpairedWifiDisplayPreference.stopProgress();
                    mConnectionOnProgress = false;
                }
            }
        }

        // With both groups empty the progress group is kept only while scanning. Example: nothing
        // found and no scan gives an empty list, showing the empty view.
        if ((mPairedDevicesCategory.getPreferenceCount() == 0)
                && (mUnpairedWifiDisplayPreference.getPreferenceCount() == 0)) {
            AppLog.w(TAG, "update >> getPreferenceCount() == 0 && getPreferenceCount() == 0");
            if (!mScanOnProgress) {
                preferenceScreen.removePreference(mUnpairedWifiDisplayPreference);
            }
        }

        // The options menu is invalidated only for settings or status changes, not route-only
        // changes.
        if (invalidateOptions) {
            AppLog.v(TAG,  "update >> invalidateOptions");
            getActivity().invalidateOptionsMenu();
        }
        setActionBtnText();
    }
    /**
     * Returns null when the route's address matches no display in the current status, and update
     * then skips the route.
     */
    private Preference createRoutePreference(MediaRouter.RouteInfo route) {
        AppLog.i(TAG,"createRoutePreference");
        WifiDisplay display = findWifiDisplay(route.getDeviceAddress());
        if (display != null) {
            AppLog.v(TAG,"createRoutePreference >> display != null");
            return new WifiDisplayRoutePreference(getActivity(), route, display);
        } else {
            AppLog.v(TAG,"createRoutePreference >> display == null");
            return null;
        }
    }

    /**
     * Exact address match over the status display list; a null status or address gives null.
     */
    private WifiDisplay findWifiDisplay(String deviceAddress) {
        AppLog.i(TAG,"findWifiDisplay");
        if (mWifiDisplayStatus != null  && deviceAddress != null) {
            for (WifiDisplay display : mWifiDisplayStatus.getDisplays()) {
                if (display.getDeviceAddress().equals(deviceAddress)) {
                    return display;
                }
            }
        }
        return null;
    }

    /**
     * The connect request is sent only when the display reports it can connect.
     */
    private void pairWifiDisplay(WifiDisplay display) {
        AppLog.i(TAG,"pairWifiDisplay");
        if (display.canConnect()) {
            AppLog.v(TAG,"pairWifiDisplay >> display.canConnect() :: " + display.getDeviceAddress());
            mDisplayManager.connectWifiDisplay(display.getDeviceAddress());
        }
    }

    /**
     * Coalesces events: with nothing pending it posts mUpdateRunnable once, then ORs flags in.
     * Example: route added then status change before the run gives 2, then 2|4 = 6, and one
     * update(6).
     */
    private void scheduleUpdate(int changes) {
        if (mStarted) {
            AppLog.i(TAG,"scheduleUpdate mStarted");
            if (mPendingChanges == 0) {
                mHandler.post(mUpdateRunnable);
            }
            mPendingChanges |= changes;
        }
    }

    /**
     * Drops pending changes and the queued runnable; called from onStop.
     */
    private void unscheduleUpdate() {
        AppLog.i(TAG,"unscheduleUpdate");
        if (mPendingChanges != 0) {
            mPendingChanges = 0;
            mHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Offers to reconnect to a display; skipped while the P2P-disconnect dialog is up, and only
     * one prompt shows at a time. mAutoConnectDlgChecked is set so later bindings do not prompt
     * again.
     */
    private void showAutoConnectDialog(final WifiDisplay d) {
        AppLog.i(TAG, "mAutoConnectDialog");
        if (mDisconnectP2pDialog != null && mDisconnectP2pDialog.isShowing()) {
            AppLog.e(TAG, "mAutoConnectDialog >> mDisconnectP2pDialog now showing and remove autoconnection dialog");
        } else if ((mAutoConnectDlg == null) || (!mAutoConnectDlg.isShowing())) {
            mAutoConnectDlgChecked = true;
            String str_msg = this.getResources().getString(
                    R.string.reconnecting_dialog_title,
                    d.getFriendlyDisplayName());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(this.getResources().getString(R.string.connecting_dialog_title))
                    .setMessage(str_msg);
            builder.setNegativeButton(this.getResources().getString(R.string.connecting_dialog_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mAutoConnectDlg = null;
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(
                    this.getResources().getString(R.string.connecting_dialog_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            connectDisplay(d);
                            mAutoConnectDlg = null;
                            dialog.dismiss();
                        }
                    });

            mAutoConnectDlg = builder.create();
            mAutoConnectDlg.setCanceledOnTouchOutside(false);
            mAutoConnectDlg.show();
        }
    }
    /**
     * Ends a scan after SCAN_TIMEOUT; clearing the flag before update lets the empty unpaired
     * group be removed, and disposeScan then stops the platform scan and progress.
     */
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            AppLog.i(TAG, "ScanTimeout Runnable");
            mScanOnProgress = false;
            update(CHANGE_ALL);
            disposeScan();
        }
    };

    /**
     * Fires when a connection does not finish within CONNECTION_TIMEOUT; the flag makes the
     * following not-connected broadcast show the timeout toast.
     */
    private final Runnable mConnectionTimeout = new Runnable() {
        @Override
        public void run() {
            AppLog.i(TAG,"ConnectionTimeout Runnable");
            mConnectionOnProgress = false;
            mIsTimeoutToConnect = true;
            cancelConnectDisplay();
        }
    };

    /**
     * Takes the pending flags and zeroes them before updating, so events during update schedule a
     * fresh run instead of being lost.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.i(TAG,"mUpdateRunnable run()");
            int changes = mPendingChanges;
            mPendingChanges = 0;
            update(changes);
        }
    };
    /**
     * Every route change schedules a routes-only rebuild, which update does on mHandler.
     */
    private final MediaRouter.Callback mRouterCallback = new MediaRouter.SimpleCallback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLog.i(TAG,"mRouterCallback >> onRouteAdded");
            scheduleUpdate(CHANGE_ROUTES);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLog.i(TAG,"mRouterCallback >> onRouteChanged");
            scheduleUpdate(CHANGE_ROUTES);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            AppLog.i(TAG,"mRouterCallback >> onRouteRemoved");
            scheduleUpdate(CHANGE_ROUTES);
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            AppLog.i(TAG,"mRouterCallback >> onRouteSelected");
            scheduleUpdate(CHANGE_ROUTES);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            AppLog.i(TAG,"mRouterCallback >> onRouteUnselected");
            scheduleUpdate(CHANGE_ROUTES);
        }
    };
    /**
     * Row for a remembered display route; order places a selected route first, then enabled, then
     * disabled ones.
     */
    private class WifiDisplayRoutePreference extends Preference
            implements Preference.OnPreferenceClickListener, View.OnClickListener {
        private final MediaRouter.RouteInfo mRoute;
        private final WifiDisplay mDisplay;

        public WifiDisplayRoutePreference(Context context, MediaRouter.RouteInfo route,
                WifiDisplay display) {
            super(context);
            AppLog.i(TAG,"WifiDisplayRoutePreference");
            mDisplay = display;
            mRoute = route;

            setLayoutResource(R.layout.device_item_widget);

            if (mRoute.isSelected()) {
                setOrder(ORDER_CONNECTED);
            } else {
                if (mRoute.isEnabled()) {
                    setOrder(ORDER_AVAILABLE);
                } else {
                    setOrder(ORDER_UNAVAILABLE);
                }
            }
        }
        @Override
        protected void onBindView(View view) {
            super.onBindView(view);

            AppLog.i(TAG, "WifiDisplayRoutePreference >> onBindView");
            ImageView icon = view.findViewById(R.id.device_image);
            TextView top = view.findViewById(R.id.device_name);
            TextView middle = view.findViewById(R.id.device_mac_address);
            ImageView deviceDetails = view.findViewById(R.id.deviceDetails);
            TypedValue value = new TypedValue();
            // Theme disabledAlpha scales the dimmed details icon; e.g. 0.5 gives (int)(0.5 × 125)
            // = 62 image alpha out of 255.
            getContext().getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);

            if (top != null && middle != null && deviceDetails != null) {
                deviceDetails.setOnClickListener(this);
                deviceDetails.setEnabled(true);
                if ((mRoute.isEnabled()) && (mDisplay.canConnect())) {
                    AppLog.v(TAG, "WifiDisplayRoutePreference >> onBindView >> is Enabled");
                    String lastAddr = getMiracastProp_lastAddr();
                    // Prompts only when a last address exists, prompting is armed, this row's
                    // address matches it case-insensitively, and no session is connected or
                    // connecting.
                    if ((lastAddr != null) && !mAutoConnectDlgChecked) {
                        if ((mDisplay.getDeviceAddress().equalsIgnoreCase(lastAddr))
                                && (mWifiDisplayStatus.getActiveDisplayState() !=
                                    WifiDisplayStatus.DISPLAY_STATE_CONNECTED)
                                   && (mWifiDisplayStatus.getActiveDisplayState() !=
                                           WifiDisplayStatus.DISPLAY_STATE_CONNECTING)) {
                            AppLog.e("WifiDisplayRoutePreference >> onBindView >> is Enabled >> Same lastAddr :: " + mWifiDisplayStatus.getActiveDisplayState());
                            showAutoConnectDialog(mDisplay);
                        }
                    }
                }

                if (icon != null)
                    icon.setImageResource(R.drawable.icon_device_tv_small);

                // Falls back to the device name when the friendly name is empty.
                if (mDisplay.getFriendlyDisplayName().isEmpty()) {
                    top.setText(mDisplay.getDeviceName());
                } else {
                    top.setText(mDisplay.getFriendlyDisplayName());
                }
                AppLog.v(TAG,"WifiDisplayPreference >> onBindView >> getActiveDisplay :: " +
                        mWifiDisplayStatus.getActiveDisplay());

                // For the active display, the status line and details icon follow the session
                // state; connecting or connected also blocks starting another connection from the
                // list.
                if (mDisplay.equals(mWifiDisplayStatus.getActiveDisplay())) {
                    top.setTextColor(view.getResources().getColorStateList(R.drawable.pf_list_text));
                    AppLog.i(TAG,"WifiDisplayPreference >> onBindView >> getActiveDisplayState :: " +
                            mWifiDisplayStatus.getActiveDisplayState());
                    switch (mWifiDisplayStatus.getActiveDisplayState()) {
                    case WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED:
                        middle.setText(getResources().getString(R.string.status_unavailable));
                        deviceDetails.setImageAlpha((int)(value.getFloat() * 125));
                        deviceDetails.setEnabled(false);
                        break;
                    case WifiDisplayStatus.DISPLAY_STATE_CONNECTING:
                        middle.setText(getResources().getString(R.string.status_connecting));
                        deviceDetails.setImageAlpha((int)(value.getFloat() * 125));
                        deviceDetails.setEnabled(false);
                        preferenceTreeClickable = false;
                        break;
                    case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
                        middle.setText(getResources().getString(R.string.status_playing));
                        setMiracastProp_lastAddr(mDisplay.getDeviceAddress());
                        strDeviceConnectedAddress = mDisplay.getDeviceAddress();
                        mAutoConnectDlgChecked = true;
                        preferenceTreeClickable = false;
                        break;
                    }
                } else if (contains(mWifiDisplayStatus.getDisplays(),
                        mDisplay.getDeviceAddress())) {
                    top.setTextColor(view.getResources().getColorStateList(R.drawable.pf_list_text));
                    middle.setTextColor(view.getResources().getColorStateList(R.drawable.pf_list_subtext));
                    if ((mRoute.isEnabled()) && (mDisplay.canConnect())) {
                        middle.setText(getResources().getString(R.string.status_available));
                    } else
                        middle.setText(getResources().getString(R.string.status_unavailable));
                }
                setOnPreferenceClickListener(this);
            }
        }
        @Override
        public void onClick(View v) {
            AppLog.i(TAG, "WifiDisplayRoutePreference >> onClick");
            callDeviceDetailsSetting(mDisplay);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            AppLog.d(TAG, "RoutePreference >> onPreferenceClick :: mRoute.getStatusCode() >> " + mRoute.getStatusCode());
            if (!mRoute.isEnabled()) {
                Toast.makeText(getActivity(), R.string.toast_unavailable_to_connect,
                        Toast.LENGTH_SHORT).show();
            } else {
                if ((mRoute.getStatusCode() == MediaRouter.RouteInfo.STATUS_CONNECTED) ||
                        (mRoute.getStatusCode() == MediaRouter.RouteInfo.STATUS_CONNECTING)) {
                    Toast.makeText(getActivity(), R.string.sending_screen,
                            Toast.LENGTH_SHORT).show();
                } else if ((mRoute.getStatusCode() == MediaRouter.RouteInfo.STATUS_AVAILABLE) ||
                        (mRoute.getStatusCode() == MediaRouter.RouteInfo.STATUS_SCANNING)) {
                    if (preferenceTreeClickable) {
                        connectDisplay(mDisplay);
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_unavailable_to_connect,
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_unavailable_to_connect,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    }
    /**
     * Row for an unremembered display; it is enabled only when the display can connect, which also
     * picks its order and summary.
     */
    private class UnpairedWifiDisplayPreference extends Preference
            implements Preference.OnPreferenceClickListener {
        private final WifiDisplay mDisplay;

        public UnpairedWifiDisplayPreference(Context context, WifiDisplay display) {
            super(context);
            AppLog.v(TAG,"UnpairedWifiDisplayPreference");
            setLayoutResource(R.layout.device_item_widget);

            mDisplay = display;
            setTitle(display.getFriendlyDisplayName());
            setEnabled(display.canConnect());

            if (isEnabled()) {
                setOrder(ORDER_AVAILABLE);
                setSummary(R.string.status_available);
            } else {
                AppLog.v("UnpairedWifiDisplayPreference >> Not Enabled");
                setOrder(ORDER_UNAVAILABLE);
                setSummary(R.string.status_unavailable);
            }
            setOnPreferenceClickListener(this);
        }
        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            AppLog.i(TAG,"UnpairedWifiDisplayPreference >> onBindView");

            ImageView icon = view.findViewById(R.id.device_image);
            TextView top = view.findViewById(R.id.device_name);
            TextView middle = view.findViewById(R.id.device_mac_address);
            ImageView divider = view.findViewById(R.id.divider);
            ImageView deviceDetails = view.findViewById(R.id.deviceDetails);

            if (top != null && middle != null) {
                if (icon != null)
                    icon.setImageResource(R.drawable.icon_device_tv_small);

                if (mDisplay.getFriendlyDisplayName().isEmpty()) {
                    top.setText(mDisplay.getDeviceName());
                } else {
                    top.setText(mDisplay.getFriendlyDisplayName());
                }

                AppLog.v(TAG,"UnpairedWifiDisplayPreference>> onBindView >> getActiveDisplay :: " +
                        mWifiDisplayStatus.getActiveDisplay());

                if (mDisplay.equals(mWifiDisplayStatus.getActiveDisplay())) {
                    top.setTextColor(view.getResources().getColorStateList(R.drawable.pf_list_text));
                    AppLog.v(TAG,"UnpairedWifiDisplayPreference >> onBindView >> getActiveDisplayState :: " +
                            mWifiDisplayStatus.getActiveDisplayState());

                    switch (mWifiDisplayStatus.getActiveDisplayState()) {
                    case WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED:
                        break;
                    case WifiDisplayStatus.DISPLAY_STATE_CONNECTING:
                        middle.setText(getResources().getString(R.string.status_connecting));
                        break;
                    case WifiDisplayStatus.DISPLAY_STATE_CONNECTED:
                        middle.setText(getResources().getString(R.string.status_playing));
                        setMiracastProp_lastAddr(mDisplay.getDeviceAddress());
                        strDeviceConnectedAddress = mDisplay.getDeviceAddress();
                        break;
                    }
                } else if (contains(mWifiDisplayStatus.getDisplays(),
                        mDisplay.getDeviceAddress())) {
                    top.setTextColor(view.getResources().getColorStateList(R.drawable.pf_list_text));

                    middle.setText(getResources().getString(R.string.status_available));
                }

                if (deviceDetails != null) {
                    divider.setVisibility(View.INVISIBLE);
                    deviceDetails.setVisibility(View.INVISIBLE);
                    deviceDetails.setEnabled(false);
                }
            }
        }
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preferenceTreeClickable) {
                connectDisplay(mDisplay);
            } else {
                Toast.makeText(getActivity(), R.string.toast_unavailable_to_connect,
                    Toast.LENGTH_SHORT).show();
            }
            AppLog.v(TAG, "UnpairedWifiDisplayPreference >> onPreferenceClick");
            return true;
        }
    }

    /**
     * Writes the switch state to WIFI_DISPLAY_ON, which the ContentObserver turns into a status
     * refresh, then runs the on or off sequence.
     */
    private final CompoundButton.OnCheckedChangeListener mSwitchOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.i(TAG, "CompoundButton CheckChanged :: " + isChecked);
            Settings.Global.putInt(getActivity().getContentResolver(),
                    Settings.Global.WIFI_DISPLAY_ON, isChecked ? 1 : 0);
            functionUpToSwitch(isChecked);

        }
    };

    /**
     * Tells the shortcut receiver the new on/off state; turning on also checks the switch if
     * needed, which re-enters the switch listener.
     */
    public void sendBroadcastToEasysettings(boolean on) {
        Intent intent_info = new Intent(NotiActionReceiver.NOTI_BTN_INTENT_RESULT);
        intent_info.putExtra(NotiActionReceiver.NOTI_BTN_INTENT_OPTION, on
                ? NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_ON : NotiActionReceiver.NOTI_BTN_INTENT_SHORTCUT_OFF);
        getActivity().sendBroadcast(intent_info);

        AppLog.i(TAG, "SendBroadcast to Setting onoff : " + on);

        if (on && (!mActionBarSwitch.isChecked())) {
            AppLog.v(TAG, "sendBroadcastToEasysettings >> Turn on & Switch off");
            mActionBarSwitch.setChecked(true);
        }
    }

    /**
     * Finishes a pending Wi-Fi dialog flow by checking the switch once Wi-Fi reports enabled.
     */
    public void setOnWifiStateChange() {
        AppLog.i(TAG, "setOnWifiStateChange");
        AppLog.i(TAG, "setOnWifiStateChange > GET STATUS : "
                + mWifiManager.getWifiState());
        if (isWifiPopup == true && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mActionBarSwitch.setChecked(true);
            isWifiPopup = false;
        }
    }

    private void unBindData() {
        // disposeScan runs before the status and DisplayManager are cleared because it reads both;
        // the P2P channel is closed and its thread quit, and view resources under the decor view
        // are recycled last.
        AppLog.i(TAG, "DeviceListFragment >> Unbind DATA");
        disposeScan();
        mDisplayManager = null;
        mWifiDisplayStatus = null;
        mActionBarSwitch = null;
        mHandler = null;
        mWifiManager = null;
        mWifiP2pManager = null;

        closeDialog(mWifiOnDialog);
        closeDialog(mDisconnectP2pDialog);
        closeDialog(mAutoConnectDlg);

        if (mBtnAction != null) {
            mBtnAction.setOnClickListener(null);
            mBtnAction = null;
        }
        if (mPairedDevicesCategory !=null)
            mPairedDevicesCategory.removeAll();

        if (mUnpairedWifiDisplayPreference != null)
            mUnpairedWifiDisplayPreference.removeAll();

        if (preferenceScreen !=null) {
            preferenceScreen.removeAll();
            preferenceScreen = null;
        }

        mConnectivityManager = null;
        mProcessThread.quit();
        mProcessThread = null;
        mChannel.close();
        mChannel = null;
        mRouter = null;

        RecycleUtils.recursiveRecycle(getActivity().getWindow().getDecorView());

    }

    /**
     * Installs the custom action-bar view holding the main switch; mActionBarSwitch is only valid
     * after this runs.
     */
    private void customizeActionBar() {
        AppLog.i(TAG, "DeviceListFragment >> customizeActionBar");
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getActivity().getActionBar().setCustomView(R.layout.preference_header_switch_item);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarSwitch = getActivity().findViewById(R.id.switchWidget);
        mActionBarSwitch.setFocusable(true);
    }

    /**
     * Dismisses the dialog if one was created.
     */
    private void closeDialog (Dialog dialog) {
        AppLog.i(TAG, "DeviceListFragment >> close Dialog :: " + dialog);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
