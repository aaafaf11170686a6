package com.almero.util.skysettings;

import android.content.Context;
import android.provider.Settings;

/**
 * Writes the maker's device settings. They live in the device-wide Settings.System store, which
 * Util_SkyOracle reads.
 */
public class Util {

	public static void setDeviceName(Context context, String name, String key) {
		Settings.System.putString(context.getContentResolver(), key, name);
	}
}
