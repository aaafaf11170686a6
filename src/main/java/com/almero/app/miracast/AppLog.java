/*
 * Wraps android.util.Log so each message is prefixed with the calling file name and line number,
 * read from element [1] of a fresh stack trace, which is the caller of the wrapper. Every method
 * checks DEBUGLOG first, so nothing is logged unless the build type is "eng". Single-argument
 * overloads log under appName as the tag. Tagged overloads use the given tag and put appName at
 * the front of the message.
 */
package com.almero.app.miracast;

import android.os.Build;
import android.util.Log;

public class AppLog{
	/**
	 * Tag for the single-argument overloads and message prefix for the tagged ones; it is public
	 * and non-final, so changing it affects every later call.
	 */
	public static String appName = "WFD : "; 
	
	/**
	 * Evaluated once when the class loads and never changes afterwards; contentEquals needs an
	 * exact match, so "user" and "userdebug" builds log nothing.
	 */
	private static boolean DEBUGLOG 	= Build.TYPE.contentEquals("eng");
	

	public static void v(String Msg){if(DEBUGLOG) Log.v(appName, 
    		new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}

	public static void v(String Tag, String Msg){if(DEBUGLOG) Log.v(Tag, appName 
			+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}

    public static void d(String Msg) {if(DEBUGLOG) Log.d(appName, 
    		new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}
  
    public static void d(String Tag, String Msg) {if(DEBUGLOG) Log.d(Tag, appName 
    		+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}

    
    public static void i(String Msg) {if(DEBUGLOG) Log.i(appName, 
    		new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}

    public static void i(String Tag, String Msg) {if(DEBUGLOG) Log.i(Tag, appName 
    		+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}    	

    
    
    public static void w(String Msg) {if(DEBUGLOG) Log.w(appName, 
    		new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}
    	
    public static void w(String Tag, String Msg) {	if(DEBUGLOG) Log.w(Tag, appName 
    		+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}
    
    /**
     * The throwable goes to Log.w as its own argument, so its stack trace is printed after the
     * prefixed message.
     */
    public static void w(String Tag, String Msg, Throwable tr) {if(DEBUGLOG) Log.w(Tag, appName 
    			+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg, tr);}

    
    public static void e(String Msg) { if(DEBUGLOG) Log.e(appName, 
    		new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}

    public static void e(String Tag, String Msg) { if(DEBUGLOG) Log.e(Tag, appName 
    		+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg);}  	

    public static void e(String Tag, String Msg, Throwable tr) { if(DEBUGLOG) Log.e(Tag, appName 
    		+ new Throwable().getStackTrace()[1].getFileName() +"["+ new Throwable().getStackTrace()[1].getLineNumber() +"]"+ " : "+ Msg, tr);}    

}
