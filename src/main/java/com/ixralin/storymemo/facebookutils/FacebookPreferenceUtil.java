package com.ixralin.storymemo.facebookutils;

import android.app.Activity;
import android.content.SharedPreferences;

public class FacebookPreferenceUtil {
		/**
		 * Stored in the "FacebookUtil" file and written synchronously with commit().
		 */
		public static void setSharedPreference(Activity context,String key ,String value ) {
				SharedPreferences pref = context.getSharedPreferences("FacebookUtil", Activity.MODE_PRIVATE);
				SharedPreferences.Editor preEdit = pref.edit();
				preEdit.putString(key, value);
				preEdit.commit();
		}

		public static String getAppSharedPreference(Activity context,String key) {
				String value;
				// Mode 0 is MODE_PRIVATE, the same file as the setter. A missing key returns "".
				SharedPreferences pref = context.getSharedPreferences("FacebookUtil", 0 );
				value = pref.getString(key, "");
		
				return value;
		}
}
