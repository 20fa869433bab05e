package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's background runner: it only holds the session, as its caller
 * makes its requests through Facebook.request.
 */
public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}
}
