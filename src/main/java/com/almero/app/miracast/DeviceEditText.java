/*
 * An EditText that acts as its own editor-action and focus listener and reports three events
 * through one OnCallBack: Back pressed before the input method handles it, the Done action, and
 * loss of focus. The callback is null until setCallBack is called, and while it is null these
 * events are only logged. Setting another focus or editor-action listener on the view replaces
 * this class's own, and that event stops reaching the callback.
 */
package com.almero.app.miracast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class DeviceEditText extends EditText implements 
														TextView.OnEditorActionListener, 
														View.OnFocusChangeListener 
{
	public interface OnCallBack {
		public void onCallBack();
	}
	
	private static final String TAG = "DeviceEditText";
			
	private Context mContext = null;
	/**
	 * Package-private, so code in the same package can also assign it directly.
	 */
	OnCallBack mCallBack = null;
	public void setCallBack(OnCallBack callback)
	{
		mCallBack = callback;
	}

	public DeviceEditText(Context context){
		super(context);
		mContext = context;
		setOnEditorActionListener(this);
		setOnFocusChangeListener(this);
	}

	public DeviceEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		setOnEditorActionListener(this);
		setOnFocusChangeListener(this);
	}

	public DeviceEditText(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
		mContext = context;
		setOnEditorActionListener(this);
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
        // Only the key-down of Back triggers the callback, so one press reports once.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
        	AppLog.d(TAG, "onKeyPreIme : down!");
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				AppLog.d(TAG, "onKeyPreIme");
				if(mCallBack != null)
					mCallBack.onCallBack();
			}
        }

		// The event still goes to super, so the input method keeps its normal Back handling.
		return super.onKeyPreIme(keyCode, event);
	}

	@Override    
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		AppLog.d(TAG, "onEditorAction");
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			if(mCallBack != null)
				mCallBack.onCallBack();
		}
		// Returning false leaves Done unconsumed, so the default Done behaviour still runs after
		// the callback.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		AppLog.d(TAG, "onFocusChange : "+hasFocus);
		// Only focus loss reports; gaining focus is just logged.
		if (hasFocus == false)
		{
			AppLog.d(TAG, "onFocusChange");
			if(mCallBack != null)
				mCallBack.onCallBack();
		}
	}
}
