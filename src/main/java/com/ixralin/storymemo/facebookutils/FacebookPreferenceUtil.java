/*
 * Stores and reads string values in the Activity's private "FacebookUtil" preferences file;
 * AuthorizeListener in FacebookUtil uses the setter to keep the access token.
 */
package com.ixralin.storymemo.facebookutils;

import android.app.Activity;
import android.content.SharedPreferences;

public class FacebookPreferenceUtil {
		public static void setSharedPreference(Activity context,String key ,String value ) {
				SharedPreferences pref = context.getSharedPreferences("FacebookUtil", Activity.MODE_PRIVATE);
				SharedPreferences.Editor preEdit = pref.edit();
				preEdit.putString(key, value);
				// commit() writes to storage on the calling thread before returning.
				preEdit.commit();
		}

		public static String getAppSharedPreference(Activity context,String key) {
				// The same file and mode as the setter. A missing key returns "".
				SharedPreferences pref = context.getSharedPreferences("FacebookUtil", Activity.MODE_PRIVATE);
				return pref.getString(key, "");
		}
}
