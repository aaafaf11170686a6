/*
 * Handles notification and shortcut button broadcasts, choosing an action from the integer option
 * extra, and turns a Wi-Fi P2P disabled state into an off result. STOP, TIPS and VIEW_APP start
 * activities. SHORTCUT_OFF and SHORTCUT_ON switch the client off or on, store a power flag in the
 * "WFDINFO" preferences, and broadcast a result with the new state; SHORTCUT_INFO replies with the
 * stored state. Options with no case, and -1 for a missing extra, only reach the log line.
 */
package com.almero.app.miracast.vtp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.app.miracast.AppLog;
import com.almero.app.miracast.PopupExit;
import com.almero.app.miracast.R;
import com.almero.app.miracast.WFDClientActivity;

import java.util.List;

/**
 *   - BroadcastReceiver to control device and notification bar
 */
public class NotiActionReceiver extends BroadcastReceiver {

	private static final String TAG = "NotiActionReceiver";
	
	/**
	 * Broadcast actions asking a running client to turn on or off.
	 */
	public static final String CLIENT_ON_INTENT_FILTER = "miracast.client_on";
	public static final String CLIENT_OFF_INTENT_FILTER = "miracast.client_off";
	
	public static final String NOTI_BTN_INTENT_FILTER = "miracast.notification_btn";
	/**
	 * Action of the replies that carry SHORTCUT_ON or SHORTCUT_OFF in NOTI_BTN_INTENT_OPTION.
	 */
	public static final String NOTI_BTN_INTENT_RESULT = "miracast.notification_result";
	public static final String NOTI_BTN_INTENT_OPTION = "notification_btn_option";
	public static final int NOTI_BTN_INTENT_OPTION_STOP = 0;
	public static final int NOTI_BTN_INTENT_OPTION_TIPS = 1;
	public static final int NOTI_BTN_INTENT_OPTION_SOUNDDIRECTION = 3;
	public static final int NOTI_BTN_INTENT_OPTION_VIEW_APP = 4;
	public static final int NOTI_BTN_INTENT_SHORTCUT_OFF = 5;
	public static final int NOTI_BTN_INTENT_SHORTCUT_ON = 6;
	public static final int NOTI_BTN_INTENT_SHORTCUT_INFO = 7;
	public static final int NOTI_BTN_INTENT_HEADSET_POPUP = 8;
	public static final int NOTI_BTN_INTENT_WFDCLIENT_POPUP = 9; 
	
	/**
	 * Preference file and key recording whether the shortcut last turned the client on.
	 */
	public static final String INFO_MIRACAST = "WFDINFO";
	public static final String INFO_POWER_ON = "Power_On";

	private Intent mIntent = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();

		if (NOTI_BTN_INTENT_FILTER.equals(actionName)) {
		/* NOTIFICATION >> Menu Button control */
			int option = intent.getIntExtra(NOTI_BTN_INTENT_OPTION, -1);
			AppLog.d(TAG, "NotiActionReceiver : name:" + actionName + " option:" + option);
			switch (option) {
			case NOTI_BTN_INTENT_OPTION_STOP:
				// SINGLE_TOP keeps a second PopupExit from being stacked when one is already on
				// top.
				mIntent = new Intent(context, PopupExit.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(mIntent);

				break;

			case NOTI_BTN_INTENT_OPTION_TIPS: {
				Intent tutorialIntent = new Intent(context, Tutorial_Base.class);
				tutorialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(tutorialIntent);
			}
			
				break;
				
			case NOTI_BTN_INTENT_OPTION_VIEW_APP:
				mIntent = new Intent(context, WFDClientActivity.class);
				mIntent.setAction(Intent.ACTION_MAIN);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
				context.startActivity(mIntent);
				
				break;
					
			case NOTI_BTN_INTENT_SHORTCUT_OFF:
				// If the app's process runs, the off request is handed to it by broadcast.
				// Otherwise the Wi-Fi display setting is written to 0 and the display is
				// disconnected here, with a toast.
				if(isProcessAlive(context)) {
					Intent intent_off_client = new Intent(CLIENT_OFF_INTENT_FILTER);
					context.sendBroadcast(intent_off_client);
				}
				else {
					Settings.Global.putInt(context.getContentResolver(),Settings.Global.WIFI_DISPLAY_ON,0);
					DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
					if(displayManager !=null)
						displayManager.disconnectWifiDisplay();
					
					ContextThemeWrapper themedContext = new ContextThemeWrapper(context, 16974597);
					Toast.makeText(themedContext, R.string.toast_end, Toast.LENGTH_SHORT).show();
				}
				// The power flag is cleared on both paths and set by SHORTCUT_ON. SHORTCUT_INFO answers
				// from this flag.
				SharedPreferences pref_info = context.getSharedPreferences(INFO_MIRACAST, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit_info = pref_info.edit();
				edit_info.putBoolean(INFO_POWER_ON, false);
				edit_info.commit();
				
				Intent intent_off_result = new Intent(NOTI_BTN_INTENT_RESULT);
				intent_off_result.putExtra(NOTI_BTN_INTENT_OPTION, NOTI_BTN_INTENT_SHORTCUT_OFF);
				context.sendBroadcast(intent_off_result);
				break;
				
			case NOTI_BTN_INTENT_SHORTCUT_ON:
				Intent intent_on_client = new Intent(CLIENT_ON_INTENT_FILTER);
				context.sendBroadcast(intent_on_client);
				
				// Launched by explicit package and class name with "easySetting" set to "turn_on",
				// after the on request has been broadcast.
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
				launchIntent.setClassName("com.almero.app.miracast", "com.almero.app.miracast.WFDClientActivity");
				
				launchIntent.putExtra("easySetting", "turn_on");
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(launchIntent);
				
				// commit() writes synchronously, so the flag is stored before the result broadcast
				// goes out.
				context.getSharedPreferences(INFO_MIRACAST, Context.MODE_PRIVATE).edit().putBoolean(INFO_POWER_ON, true).commit();

				Intent intent_on_result = new Intent(NOTI_BTN_INTENT_RESULT);
				intent_on_result.putExtra(NOTI_BTN_INTENT_OPTION, NOTI_BTN_INTENT_SHORTCUT_ON);
				context.sendBroadcast(intent_on_result);
				break;
				
			case NOTI_BTN_INTENT_SHORTCUT_INFO:
				SharedPreferences pref = context.getSharedPreferences(INFO_MIRACAST, Context.MODE_PRIVATE);
				boolean ret = pref.getBoolean(INFO_POWER_ON, false);
				Intent intent_info = new Intent(NOTI_BTN_INTENT_RESULT);
				// Replies SHORTCUT_ON when the stored flag is set, else SHORTCUT_OFF.
				intent_info.putExtra(NOTI_BTN_INTENT_OPTION, (ret)?NOTI_BTN_INTENT_SHORTCUT_ON:NOTI_BTN_INTENT_SHORTCUT_OFF);
				context.sendBroadcast(intent_info);
				break;
			}
		} else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION
				.equals(actionName)) {
		/* MIRACAST DISABLED Broadcast Receiver */
			AppLog.d(TAG, "MiracastBR : name:" + actionName);
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

			// Only the disabled state sends a result. The stored power flag is not touched here,
			// so SHORTCUT_INFO still answers from the last shortcut press.
			if (WifiP2pManager.WIFI_P2P_STATE_DISABLED == state) {
				Intent intent_off_result = new Intent(NOTI_BTN_INTENT_RESULT);
				intent_off_result.putExtra(NOTI_BTN_INTENT_OPTION, NOTI_BTN_INTENT_SHORTCUT_OFF);
				context.sendBroadcast(intent_off_result);
				AppLog.d(TAG, "P2P state disabled - sendBroadcast to easysetting - off");
			}
			AppLog.d(TAG, "P2P state changed - " + state);
		}
	} // onReceive

	/**
	 * Compares running process names case-insensitively with the main and ".preference" process
	 * names. Returns true on the first match and false when none match.
	 */
	private boolean isProcessAlive(Context context){
		AppLog.i(TAG, "check if the process is alive or not");
		boolean isRunning = false;
		
		ActivityManager activityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rap : info) {
	        if (rap.processName.equalsIgnoreCase("com.almero.app.miracast") 
	                || rap.processName.equalsIgnoreCase("com.almero.app.miracast.preference")) {
	            isRunning = true;
	            break;
	        }
	    }
		
		return isRunning;
	}
}
