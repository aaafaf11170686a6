package com.almero.util.skysettings;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the maker's device settings from Settings.System, where Util writes them.
 */
public class Util_SkyOracle {

	public static String getValue(Context context, String key, String defaultValue) {
		String value = Settings.System.getString(context.getContentResolver(), key);
		return value != null ? value : defaultValue;
	}
}
