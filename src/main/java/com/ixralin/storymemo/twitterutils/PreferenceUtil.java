package com.ixralin.storymemo.twitterutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and its secret in the "TwitterUtil" preferences file.
 */
public class PreferenceUtil {
	private static final String PREFS_NAME = "TwitterUtil";

	public static void setAppPreferences(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString(key, value);
		prefEdit.commit();
	}

	/** A missing key returns "". */
	public static String getAppPreferences(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}
}
