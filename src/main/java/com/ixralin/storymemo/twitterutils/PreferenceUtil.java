package com.ixralin.storymemo.twitterutils;

import android.content.Context;

public class PreferenceUtil {
	public static void setAppPreferences(Context context, String key, String value) {
	}
}
