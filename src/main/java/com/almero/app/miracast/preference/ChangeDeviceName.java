/*
 * Lets the user edit the device name in a dialog, saves the entered name under the
 * "Sdif_ModelName" key, and sends a byte-trimmed copy to Wi-Fi P2P as the device name.
 * showEditDeviceNameDlg builds the dialog. Input filters and a text watcher limit what can be
 * typed and keep Save usable only for a non-empty name. On Save, setCommonDevicename reads the
 * stored name back, and validateDeviceName trims it before WifiP2pManager.setDeviceName is called.
 */
package com.almero.app.miracast.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.miracast.AppLog;
import com.almero.app.miracast.R;
import com.almero.util.skysettings.Util;
import com.almero.util.skysettings.Util_SkyOracle;

public class ChangeDeviceName {
	private final static String TAG = "ChangeDeviceName";
	/**
	 * Byte limit, not a character limit, for the P2P name. The field allows 20 characters, which
	 * can exceed 22 bytes with multibyte text.
	 */
	private final static int DEVICE_NAME_MAX_LEN = 22;
	
	private Context mContext = null;
	private ContextThemeWrapper mThemedContext = null;
	/**
	 * Created and started on Save, then quit and set to null by whichever P2P callback runs, so
	 * the next Save starts a fresh thread.
	 */
	private HandlerThread wifip2pThread = null;
	private AlertDialog dialog_medevice = null;
	private EditText et_mydevice = null;
	
	public ChangeDeviceName(Context context) {
		mContext = context;
		mThemedContext = new ContextThemeWrapper(context, 16974597);
	}
	
	/**
	 * Does nothing when no dialog exists. Otherwise it cancels the dialog and drops the reference,
	 * so a second call also does nothing.
	 */
	public void cancel(){
		if (dialog_medevice != null) {
			
			Context oldCtx = dialog_medevice.getContext();
			if (oldCtx != null) {
				dialog_medevice.cancel();
				AppLog.d(TAG, "cancel device name dialog - cancel");
			}
			
			dialog_medevice = null;
		}
	}
	
	public void showEditDeviceNameDlg(String currentName) {
		AppLog.e(TAG, "show Edit My Device Name Dialog");
		String name;
		if(currentName!=null)
			name = currentName;
		else
			name = Util_SkyOracle.getValue(mContext, "Sdif_ModelName", Build.MODEL);
		
		LinearLayout linear = (LinearLayout)View.inflate(mContext, R.layout.dialog_change_devicename, null);
		
		et_mydevice = linear.findViewById(R.id.devicename_EditText);
		
		/**
		 * This code for hiding emoji usage on key board 
		 */
		et_mydevice.setPrivateImeOptions("com.almero.skyime.noEmoji");
		
		// The name is set before setFilters and addTextChangedListener, so it skips the filters
		// and is not seen by the watcher, which needs dialog_medevice, not yet built here.
		et_mydevice.setText(name);
		et_mydevice.setSelection(name.length());
		
		// Returning null keeps the inserted text and returning "" drops the whole chunk. For
		// example, " ab" typed into an empty field is refused, while "a b" passes. A space is
		// refused only at the start of a chunk while the field is empty. Any surrogate character,
		// as in emoji, refuses the chunk.
		InputFilter filterDN = new InputFilter() { 
            public CharSequence filter(CharSequence source, int start, 
                                       int end, Spanned dest, int dstart, int dend) { 
            	//space is not allowed at first character
            	if (et_mydevice.getText().length() != 0 || source.length() <= 0
            			|| source.charAt(0) != ' ') {
                    for(int i = 0; i < source.length(); i++) {
                        if(Character.getType(source.charAt(i)) == Character.SURROGATE) //No emoji is allowed
                            return "";
                    }
                    return null; 
            	} 
                return ""; 
            } 
        }; 
        
		// Filters run in array order: the space and emoji check first, then LengthFilter caps the
		// total at 20 characters.
		et_mydevice.setFilters(new InputFilter[]{ filterDN, new InputFilter.LengthFilter(20) });
		
		
		et_mydevice.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Save is enabled for one or more characters and disabled for an empty field. The
				// null check skips the update while no button exists.
				if(dialog_medevice.getButton(DialogInterface.BUTTON_POSITIVE) != null){
					if(s.length() < 1)
						dialog_medevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					else if(s.length() >=1)
						dialog_medevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
			
		});

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.my_device_name_change);
		ab.setMessage(mContext.getString(R.string.devicename_dialog_message));
		ab.setView(linear);
		ab.setPositiveButton(R.string.devicename_dialog_save, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// The name must be stored first, because setCommonDevicename reads it back through
				// the same key rather than from the field.
				Util.setDeviceName(mContext, et_mydevice.getText().toString(),
						"Sdif_ModelName");
				setCommonDevicename();
				if (dialog != null)
					dialog.dismiss();
			} // onClick
		}); // ab.setPositiveButton

		ab.setNegativeButton(R.string.my_device_dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
        
        dialog_medevice = ab.create();
	
		// The watcher reacts only to edits, so an initially empty name is handled here by
		// disabling Save once the dialog shows.
		dialog_medevice.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				if(et_mydevice.getText().length()<1){
					dialog_medevice.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		});
		dialog_medevice.show();
		// Focus and the keyboard are requested 300 ms after show(), once the field sits in the
		// dialog's window.
		et_mydevice.postDelayed(new Runnable() {
			public void run() {
				AppLog.e(TAG, "Runnable request focus");
				et_mydevice.requestFocus();
				showSoftKeyboard(et_mydevice);
			}
		}, 300);
	}
	
	/**
	 * Callbacks arrive on the main looper. Both outcomes quit and clear the helper thread and
	 * close the channel; only success shows the toast.
	 */
	private void setCommonDevicename() {
		String commonDeviceName = Util_SkyOracle.getValue(mContext, "Sdif_ModelName", Build.MODEL);
		
		if (wifip2pThread == null) {
			wifip2pThread = new HandlerThread("Preference");
		}
	
		if (wifip2pThread.isAlive() == false) {
			wifip2pThread.start();
		}
	
		WifiP2pManager wifiP2pManager = (WifiP2pManager) mContext
				.getSystemService(Context.WIFI_P2P_SERVICE);
		
		WifiP2pManager.Channel channel = wifiP2pManager.initialize(mContext, mContext
				.getMainLooper(), null);
		
		wifiP2pManager.setDeviceName(channel, validateDeviceName(
				commonDeviceName, DEVICE_NAME_MAX_LEN),
				new WifiP2pManager.ActionListener() {

					public void onSuccess() {
						AppLog.d(TAG, "Preference : device name changed");
						Toast
								.makeText(mThemedContext,
										R.string.setting_device_change_toast,
										Toast.LENGTH_SHORT).show();
						
						wifip2pThread.quit();
						wifip2pThread = null;
						channel.close();
					}

					public void onFailure(int reason) {
						AppLog.d(TAG,
								"Preference : failed to change device name :: " + reason);
						
						wifip2pThread.quit();
						wifip2pThread = null;
						channel.close();
					}
				});
	}
	
	// Trims the name until its encoded length fits in the given number of bytes
	private String validateDeviceName(String s, int bytes) {
		String name = "";
		byte[] b = s.getBytes();

		// Characters are dropped from the end one at a time. Example: eight 3-byte characters make
		// 24 bytes in UTF-8, Android's default charset. At i = 0 all 24 bytes remain; at i = 1
		// seven characters give 21 bytes, which fits, so the loop stops.
		if (b.length > bytes) {
			for (int i = 0; i < s.length(); i++) {
				name = s.substring(0, s.length() - i);
				if (name.getBytes().length <= bytes) {
					break;
				}
			}
		} else {
			name = s;
		}
		AppLog.d(TAG, "Common Device Name = " + name);

		return name;
	}
	
	private void showSoftKeyboard(View currentEditTextView) {
		if (currentEditTextView != null) {
			AppLog.e(TAG, "show soft keyboard");
			InputMethodManager imm = (InputMethodManager) 
					mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// The input connection is restarted for the field before the keyboard is requested
				// without forcing it.
				imm.restartInput(currentEditTextView);
				imm.showSoftInput(currentEditTextView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
}
