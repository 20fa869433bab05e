package com.ixralin.storymemo.twitterutils;

import android.app.Activity;

import java.io.IOException;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterUtil {
	private Activity mActivity;
	private AccessToken mAccessToken;

	public TwitterUtil(Activity activity) {
		mActivity = activity;
	}

	public void requestPost(long id) throws TwitterException, IOException {
	}

	public void setAccessToken(String pin) {
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}
