/*
 * Shared intent extra keys, the package name and action strings. APPALLFINISH is the broadcast on
 * which Tutorial_Base finishes itself.
 */
package com.almero.app.miracast.vtp;

public class Constant {
	public static final String ACTION_MIRACAST_TUTORIAL = "com.qualcomm.wfd.service.miracast.tutorial";
	public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String DEVICE_CONNECTED_ADDRESS = "DEVICE_CONNECTED_ADDRESS";
	public static final String DEVICE_FRIENDLY_NAME = "DEVICE_FRIENDLY_NAME";
	public static final String DEVICE_NAME = "DEVICE_NAME";
	public static final String APPALLFINISH = "com.qualcomm.wfd.service.miracast.finish";
	
	public final static String PKG_NAME = "com.qualcomm.wfd.service.miracast";
	
	public static final String NEWTUTORIALOPEN = "com.qualcomm.wfd.service.miracast.close_dthers";
}
