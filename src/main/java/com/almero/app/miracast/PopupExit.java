/*
 * Shows a confirmation dialog as soon as the activity is created, asking whether to end screen
 * sending. OK broadcasts Constant.APPALLFINISH, disconnects the Wi-Fi display and finishes; if the
 * activity was opened from the notification and no Miracast screen is on top, it also broadcasts
 * an EasySetting "off" result. Cancel and the back key only close the dialog and finish. A
 * receiver registered in onCreate and unregistered in onDestroy finishes this popup whenever
 * APPALLFINISH arrives, including the one it sends itself.
 */
package com.almero.app.miracast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Bundle;

import com.almero.app.miracast.vtp.Constant;
import com.almero.app.miracast.vtp.NotiActionReceiver;

import java.util.Iterator;
import java.util.List;

public class PopupExit extends Activity {

	private static final String TAG = "PopupExit";
	private static final int FINISH_SCREEN_SENDING_BY_NOTI = 0;
	private static final int EASYSETTING_MIRACAST_OFF = 5;
	private static final int EASYSETTING_MIRACAST_ON = 6;
	/**
	 * Only 0 (FINISH_SCREEN_SENDING_BY_NOTI) selects the notification path; the default of 1 and
	 * any other value skip it.
	 */
	private int finishFromWhere = 1;
	private AlertDialog.Builder mFinishDlgBuilder = null;
	private Dialog mFinishDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.d(TAG, "onCreate() called");
		// An intent without the "finishScreenSending" extra yields 1, so the EasySetting broadcast
		// is not sent.
		finishFromWhere = getIntent().getIntExtra("finishScreenSending",1);	
		// Registered before the dialog is shown, so an APPALLFINISH sent from elsewhere also
		// closes this popup.
		setBroadcastReceiver();
		
		if(mFinishDlgBuilder != null){
			mFinishDlgBuilder = null;
		}
			
		mFinishDlgBuilder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.connecting_dialog_title))
		.setMessage(getString(R.string.connecting_terminate))
		.setPositiveButton(getString(R.string.my_device_dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppLog.v(TAG, "DeviceListFagment >> Finish Dialog >> OK " );
						
						Intent finishIntent = new Intent(Constant.APPALLFINISH);
						sendBroadcast(finishIntent);

						DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
						if(displayManager != null)
						displayManager.disconnectWifiDisplay(); //for first Display Disconnection 
						
						// For example, with extra 0 and WFDClientActivity not at the top of a
						// recent task, the EasySetting button is told Miracast is off; with extra
						// 1 this is skipped.
						if(finishFromWhere == FINISH_SCREEN_SENDING_BY_NOTI&&!isActivityTop()){
							AppLog.v(TAG, "DeviceListFagment >> Finish Dialog >> OK  > called by Notification");
							controlEasysettingStatus(false);
						}
						
						
						if (dialog != null)
							dialog.dismiss();
						
						finish();
					}
				})
		.setNegativeButton(getString(R.string.my_device_dialog_btn_cancel), new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int whichButton) {
            	AppLog.v(TAG, "DeviceListFragment >> Finish Dialog >> NO" );
            	if(dialog != null)
            		dialog.dismiss();
            	
            	finish();
            }
        })
    	.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			AppLog.v(TAG, "DeviceListFragment >> Finish Dialog >> Cancel" );
    			if(dialog != null)
            		dialog.dismiss();
    			
    			finish();
    		}
    	});
		mFinishDlg = mFinishDlgBuilder.create();
    	// Touches outside the dialog are ignored, but the back key still reaches the cancel
    	// listener below.
    	mFinishDlg.setCanceledOnTouchOutside(false);
		mFinishDlg.show();	
	}
	
	// handle with EasySetting Button
	private void controlEasysettingStatus(boolean status){
		// true maps to EASYSETTING_MIRACAST_ON (6) and false to EASYSETTING_MIRACAST_OFF (5); this
		// class only ever passes false.
		AppLog.e(TAG, "control EasySetting Button Status :: "+status);
		Intent intent_status = new Intent(NotiActionReceiver.NOTI_BTN_INTENT_RESULT);
		intent_status.putExtra(NotiActionReceiver.NOTI_BTN_INTENT_OPTION, status?EASYSETTING_MIRACAST_ON:EASYSETTING_MIRACAST_OFF);
		sendBroadcast(intent_status);
	}
	
	// true if one of the miracast screens is on top of a recent task
	private boolean isActivityTop() {
		boolean check = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the two most recent tasks are examined, so a Miracast screen buried deeper counts
		// as not on top.
		List<RunningTaskInfo> info = manager.getRunningTasks(2);
		for (@SuppressWarnings("rawtypes") Iterator iterator = info.iterator(); iterator.hasNext();) {
			RunningTaskInfo runningTaskInfo = (RunningTaskInfo) iterator.next();
			// The loop stops at the first match, so check ends true only if one of the two named
			// activities is a task's top activity.
			if (runningTaskInfo.topActivity.getClassName().equals("com.almero.app.miracast.WFDClientActivity")) {
				check = true;
				break;
				
			}else if(runningTaskInfo.topActivity.getClassName().equals("com.almero.app.miracast.DeviceDetailSettings")) {
				check = true;
				break;
				
			}else {
				check = false;
			}
		}
		return check;
	}
	 
	private BroadcastReceiver mPopupReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Constant.APPALLFINISH)) {
	
		        AppLog.d(TAG, "PopupExit >> Receiver >> finish");
				finish();
			}
		}

	};
	
	private void setBroadcastReceiver()
	{	
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.APPALLFINISH);
        registerReceiver(mPopupReceiver, filter);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registerReceiver call in setBroadcastReceiver.
		unregisterReceiver(mPopupReceiver);
		// Dismisses the dialog so its window is not left attached to a destroyed activity.
		mFinishDlg.dismiss();
		mFinishDlgBuilder = null;
	}

}
