package com.ixralin.storymemo.messageutils;

import android.app.Activity;

public class MessageUtil {
	private Activity mActivity;

	public MessageUtil(Activity activity) {
		mActivity = activity;
	}

	public void sendMessage(String title, String body, String photoData) {
	}
}
