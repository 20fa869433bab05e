/*
 * Fixed values for the Facebook code: preference key names, the app id handed to Facebook by
 * FacebookUtil, a request code and a code string.
 */
package com.ixralin.storymemo.facebookutils;

public class FacebookConstant { 
		public static boolean D = true;
		public static final String FACEBOOK_ACCESS_TOKEN = "ACCESS_TOKEN";
		public static final String FACEBOOK_ACCESS_TOKEN_SECRET = "ACCESS_TOKEN_SECRET";
		public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID"; 
		public static final int FACEBOOK_AUTH_CODE = 32665;
		
		public static final String CODE = "YOUR_FACEBOOK_CODE"; 
}
