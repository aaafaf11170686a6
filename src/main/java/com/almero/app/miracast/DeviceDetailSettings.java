/*
 * Shows a two-row settings list for one paired Wi-Fi display, whose name and addresses arrive as
 * intent extras. Row 0 opens a dialog that renames the display through DisplayManager, and row 1
 * unpairs it: it disconnects only if this display is the active one, then forgets it, clears the
 * persisted last-address property when it matches, and finishes. A receiver registered on the
 * application context in onCreate handles display status changes and a client-off action, updating
 * the connection flag shared through DeviceListFragment and closing the screen. The receiver is
 * unregistered either on unpair or in onDestroy through unBindData, which also nulls the fields
 * the adapter reads.
 */
package com.almero.app.miracast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.miracast.vtp.Constant;
import com.almero.app.miracast.vtp.NotiActionReceiver;

import java.util.List;

public class DeviceDetailSettings extends ListActivity {
	
	private static final String TAG = "DeviceDetailSettings";
	
	private DisplayManager mDisplayManager;
	/**
	 * Shown as row 0's subtext and replaced when the rename dialog is saved.
	 */
	private String strDeviceFriendlyName;
	private String strDeviceName;
	/**
	 * Key passed to renameWifiDisplay and forgetWifiDisplay, and compared against the connected
	 * address and the last-address property.
	 */
	private String strDeviceAddress;
	/**
	 * May be absent from the intent; unpair then fills it from the current display status.
	 */
	private String strDeviceConnectedAddress;
	/**
	 * Row labels in click order, rename then unpair; their length of 2 is the adapter's count.
	 */
	private String[] titles;
	private DetailListAdapter mAdapter;
	private WifiDisplayStatus mWifiDisplayStatus;
	private EditText et_paireddevice = null;
	/**
	 * Shared with the text watcher, which enables or disables this dialog's Save button.
	 */
	private AlertDialog dialog_paireddevice = null;
	/**
	 * Application context that holds the receiver registration, so unregistering must use this
	 * same context.
	 */
	private Context mContext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
        AppLog.i(TAG, "onCreate :: ");
		mContext = getApplicationContext();
		mDisplayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
		getActionBar().setTitle(R.string.paired_device);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	    Intent intent = getIntent();
	    strDeviceFriendlyName = intent.getStringExtra(Constant.DEVICE_FRIENDLY_NAME);
	    strDeviceName = intent.getStringExtra(Constant.DEVICE_NAME);
	    strDeviceAddress = intent.getStringExtra(Constant.DEVICE_ADDRESS);
	    strDeviceConnectedAddress = intent.getStringExtra(Constant.DEVICE_CONNECTED_ADDRESS);
	      
	    titles = new String[]{getResources().getString(R.string.rename),
					            getResources().getString(R.string.unpair)};
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
	    filter.addAction(NotiActionReceiver.CLIENT_OFF_INTENT_FILTER);	    
	    // Registered as not exported, so broadcasts from other apps are not delivered to it.
	    mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		mAdapter = new DetailListAdapter(this);
		setListAdapter(mAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	   // Positions follow the titles order: 0 renames and 1 unpairs.
	   if(position == 0) 
		   showEditPairedDeviceNameDlg(strDeviceFriendlyName);
	   else if(position == 1) {	
           // Unregistered and nulled first, so later status broadcasts are not handled here, and
           // so the null check in unBindData skips a second unregister, which would throw
           // IllegalArgumentException.
           if(mContext != null && mReceiver != null) {
           mContext.unregisterReceiver(mReceiver);
           mReceiver = null;
           }		   
		   // Only disconnects when this device is the one connected, comparing addresses
		   // case-insensitively. Without the connected-address extra, the connected display's
		   // address is taken from the current status.
		   WifiDisplayStatus status = mDisplayManager.getWifiDisplayStatus();
		   if(status.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED){
        	   if(strDeviceConnectedAddress == null)
        		   strDeviceConnectedAddress = status.getActiveDisplay().getDeviceAddress();
        	   if(strDeviceConnectedAddress.equalsIgnoreCase(strDeviceAddress)) {      	   
        		   mDisplayManager.disconnectWifiDisplay();
				   Intent finishIntent = new Intent(Constant.APPALLFINISH);        		   
	        	   sendBroadcast(finishIntent);
        	   }
		   }
           // The shared flag is cleared and the display forgotten even when no disconnect
           // happened, for example when another display is connected.
           DeviceListFragment.setWFDConnection(false);
		   mDisplayManager.forgetWifiDisplay(strDeviceAddress);	
	       setMiracastProp_lastAddr();
		   finish();	          
	   }
    }	       
		
	/**
	 * Acts on a status change only while the shared flag says no connection is recorded. On a
	 * change to CONNECTED it finishes unless this screen is on top, then sets the flag, so later
	 * status broadcasts are ignored until something clears the flag. Any other state clears the
	 * flag.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {

	        String action = intent.getAction();
	        AppLog.i(TAG, "BroadcastReceiver onReceive action :: " + action);
	        if(action != null) {
				if (action.equals(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
					AppLog.v(TAG, "BroadcastReceiver onReceive >> DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED");
                    if(!DeviceListFragment.getWFDConnection()) {	
					// Kept in a field, but only read here to check the active display state.
					mWifiDisplayStatus = intent.getParcelableExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS);

                    if(mWifiDisplayStatus.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED){
					if(!isDetailActivityTop())
					finish();
					DeviceListFragment.setWFDConnection(true);
					} else {
					DeviceListFragment.setWFDConnection(false);
					}
				}
	            } else if (action.equals(NotiActionReceiver.CLIENT_OFF_INTENT_FILTER)){
	            	AppLog.v(TAG, "BroadcastReceiver >> NotiActionReceiver.CLIENT_OFF_INTENT_FILTER");
	            	// The client-off action closes this screen whatever the connection state.
	            	finish();
	            }
	        }
	     }
	 }; 
		

	@Override
	protected void onDestroy() {
		AppLog.i(TAG, "onDestroy ");
		// Runs before super.onDestroy, while the window and decor view still exist.
		unBindData();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		AppLog.i(TAG, "onPause ");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		AppLog.i(TAG, "onStop ");
		// When another activity tops the running task, for example after leaving for another app,
		// this screen closes rather than stays behind it.
		if(!isDetailActivityTop())
			finish();
		super.onStop();
	}

	/**
	 * A missing property reads as null, and equalsIgnoreCase(null) is false, so the property is
	 * changed only when it holds this device's address, in any letter case.
	 */
	private void setMiracastProp_lastAddr() {
     
   	  String lastAddr = SystemProperties.get("persist.sys.wfd.LastAddr", null);
      if (strDeviceAddress.equalsIgnoreCase(lastAddr)) {
          SystemProperties.set("persist.sys.wfd.LastAddr", null);
      }
	}

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
           AppLog.i(TAG, "DeviceDetails >> option item Selected :: " + item);
           switch (item.getItemId()) {
               case android.R.id.home:
                           // After finishing, control still falls through to
                           // super.onOptionsItemSelected.
                           finish();
                           break;
            }
            return super.onOptionsItemSelected(item);
   }	
		
	/**
	 * Reads the top activity of the most recent running task and returns true if its package
	 * equals one of three names, ignoring case.
	 */
	private boolean isActivityTop() {
		AppLog.i(TAG, "isActivityTop");
		AppLog.i(TAG, "check if Activity Top is true or not");
	    ActivityManager activityManager = 
	    		(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);	    		
		List<RunningTaskInfo> info = activityManager.getRunningTasks(1);
	    String packageName = info.get(0).topActivity.getPackageName();
	    
	    if(packageName != null) {
		    if(packageName.equalsIgnoreCase("com.almero.app.miracast")) 
		    	return true;
		    else if(packageName.equalsIgnoreCase("com.almero.app.miracast.preference"))
		    	return true;
		    else if(packageName.equalsIgnoreCase("com.almero.app.miracast.vtp"))
		    	return true;
	    }    
	    return false;
	}	


	/**
	 * True only when the most recent task's top activity is this class, matched by full class
	 * name, ignoring case.
	 */
	private boolean isDetailActivityTop() {
		AppLog.i(TAG, "check if Detail activity Top is true or not");
		String className;
	    ActivityManager activityManager = 
	    		(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);	    		
		List<RunningTaskInfo> info = activityManager.getRunningTasks(1);
	    className = info.get(0).topActivity.getClassName();
	    
	    AppLog.e(TAG, "Class Name :::::::::: "+className);
	    if(className != null) {
		    if(className.equalsIgnoreCase("com.almero.app.miracast.DeviceDetailSettings"))
		    	return true;
	    }    
	    return false;
	}	
	
    private void unBindData() {
    	 // On the unpair path mReceiver is already null, which is what keeps this from
    	 // unregistering twice.
    	 if(mContext != null && mReceiver != null) {
    	      mContext.unregisterReceiver(mReceiver);
    	 }
    	 mDisplayManager = null;
    	 strDeviceFriendlyName = null;
    	 strDeviceName = null;
    	 strDeviceAddress = null;
    	 titles = null;
    	 mAdapter = null;
    	 mWifiDisplayStatus = null;
    	 mContext = null;
    	 RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }	
    
	/**
	 * Feeds the two rows from the activity's titles and strDeviceFriendlyName, so it must not draw
	 * after unBindData has nulled them.
	 */
	public class DetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
    	
	  	public DetailListAdapter(Context context) {
    		AppLog.i(TAG, "DeviceDetails >> DetailListAdapter :: ");
	  		mInflater = LayoutInflater.from(context);
        }
	  	@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each call inflates a new row and ignores the recycled view; positions other than 0
			// and 1 return the passed view unchanged.
			if(position == 0) {
				view = mInflater.inflate(R.layout.device_details_list_0, null);
				ViewHolder holder = new ViewHolder();
                holder.mainText = view.findViewById(R.id.rename_main);
			    holder.subText = view.findViewById(R.id.rename_sub);
				holder.mainText.setText(titles[position]);
			    // After a rename, notifyDataSetChanged redraws this row with the new name.
			    holder.subText.setText(strDeviceFriendlyName);
			} else if(position == 1) {
				view = mInflater.inflate(R.layout.device_details_list_1, null);
				TextView tv = view.findViewById(R.id.unpair_main);
                tv.setText(titles[position]);
			}
			return view;
		}

		private class ViewHolder {
			TextView mainText;
			TextView subText;
		}
	}	

	/**
	 * A null name starts the field empty, and the cursor is placed at the end of the text. The
	 * watcher disables Save while the text is empty and enables it once there is at least one
	 * character. Saving renames the display by address and refreshes the list.
	 */
	private void showEditPairedDeviceNameDlg(String currentName) {
		AppLog.e(TAG, "show edit Paired device Name dialog");
		String name;
		if(currentName != null) {
			name = currentName;
		}else {
			name = "";
		}
		View view = getLayoutInflater().inflate(R.layout.wifi_display_options, null);
		et_paireddevice = view.findViewById(R.id.pairedname_EditText);
		et_paireddevice.setText(name);
		et_paireddevice.setSelection(name.length());
		et_paireddevice.addTextChangedListener(new TextWatcher(){
			  @Override
			  public void afterTextChanged(Editable s) {}

			  @Override
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			  }
			  @Override
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  // getButton can return null before the dialog is created; the watcher only fires
				  // on user edits, after dialog_paireddevice has been assigned.
				  if(dialog_paireddevice.getButton(DialogInterface.BUTTON_POSITIVE) != null){
					  if(s.length() < 1) {
						  dialog_paireddevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					  } else if (s.length() >= 1) {
						  dialog_paireddevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					  }
				  }
			  }
		});

		dialog_paireddevice = new AlertDialog.Builder(DeviceDetailSettings.this)
        .setTitle(R.string.my_device_name_change).setView(view)
        .setPositiveButton(R.string.devicename_dialog_save,
        					new OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										strDeviceFriendlyName = et_paireddevice.getText().toString();
										// The new name is stored by address through
										// DisplayManager; the adapter row then reads the updated
										// field.
										mDisplayManager.renameWifiDisplay(strDeviceAddress, strDeviceFriendlyName);
										mAdapter.notifyDataSetChanged();
										if (dialog != null) {
											dialog.dismiss();
										}
									}
        					})
        .setNegativeButton(R.string.my_device_dialog_btn_cancel,
        					new OnClickListener(){
        						@Override
        						public void onClick(DialogInterface dialog, int which) {
        							if (dialog != null) {
        								dialog.dismiss();
        							}
        					}
        }).create();

		dialog_paireddevice.show();
        // Focus and keyboard requests wait 300 ms after show(), so they run once the dialog's
        // window is up.
        et_paireddevice.postDelayed(new Runnable(){
            @Override
            public void run(){
            		AppLog.e(TAG, "Runnable paired device dialog request focus");
            		et_paireddevice.requestFocus();
            		showSoftKeyboard(et_paireddevice);
            }
        }, 300);
	}

	private void showSoftKeyboard(View currentEditTextView) {
		if(currentEditTextView != null) {
			AppLog.e(TAG, "show soft keyboard");
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    	
		    if(imm != null) {
		    	// Input is restarted on the field before the implicit show request, so the
		    	// keyboard attaches to this field.
		    	imm.restartInput(currentEditTextView); 
		    	imm.showSoftInput(currentEditTextView, InputMethodManager.SHOW_IMPLICIT);
		       	}
		}
	}

}
