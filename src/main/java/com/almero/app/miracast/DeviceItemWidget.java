/*
 * A compound LinearLayout that inflates mydevice_item_widget into itself and keeps references to
 * its name, address and image views. Callers fill the name and address through the returned
 * TextViews. A device type is stored alongside; each constructor starts it at DEVICE_UNKNOWN, and
 * setDeviceType replaces the stored value.
 */
package com.almero.app.miracast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceItemWidget extends LinearLayout {

	public enum DeviceType {
		DEVICE_UNKNOWN, DEVICE_ME, DEVICE_PC, DEVICE_MOBILE, DEVICE_TV
	}

	private TextView mDeviceName, mDeviceAddress;
	private ImageView mDeviceImage;
	private DeviceType mDeviceType;

	public DeviceItemWidget(Context context) {
		super(context);
		// With no attributes, init is called with null; init ignores the attrs argument in every
		// constructor.
		init(context, null);
	}

	public DeviceItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DeviceItemWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
    	LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // attachToRoot is true, so the layout's views become children of this widget and the
	    // findViewById calls below find them.
	    inflater.inflate(R.layout.mydevice_item_widget, this, true);

	    mDeviceName		= findViewById(R.id.device_name);
	    mDeviceAddress	= findViewById(R.id.my_device_mac_address);
	    mDeviceImage	= findViewById(R.id.device_image);

	    setDeviceType(DeviceType.DEVICE_UNKNOWN);
	}

	public TextView getDeviceName() {
		return mDeviceName;
	}

	public TextView getDeviceAddress() {
		return mDeviceAddress;
	}

	/**
	 * Stores the type; getDeviceType returns the last value set.
	 */
	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;

		switch (mDeviceType) {
			case DEVICE_UNKNOWN:
			break;

			default:
			break;
		}
	}

	public DeviceType getDeviceType() {
		return mDeviceType;
	}
}
