/*
 * Imitates the Facebook SDK session for the app's sign-in and Graph requests. Signing in and out
 * stay on the device and never contact Facebook; only request opens an HTTP connection.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK's session, as sign-in services are not rebuilt: authorize signs in
 * at once with a stand-in token; request sends its parameters as an HTTP form to the Graph base
 * URL (system property facebook.graph.url) and returns the answer's body.
 */
public class Facebook {
	public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

	private final String mAppId;
	private String mAccessToken = null;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void authorize_storymemo(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = "standin-" + mAppId;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** The stand-in's sign-in finishes in authorize_storymemo, so no activity result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		StringBuilder form = new StringBuilder();
		if (mAccessToken != null) params.putString("access_token", mAccessToken);
		for (String key : params.keySet()) {
			Object value = params.get(key);
			String text = value instanceof byte[] ? new String((byte[]) value, "ISO-8859-1") : String.valueOf(value);
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty("facebook.graph.url", GRAPH_BASE_URL) + graphPath).openConnection();
		conn.setRequestMethod(httpMethod);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/**
	 * Unlike the SDK's logout, which sends a request to end the session and returns the server's
	 * answer, this one only forgets the token and returns "true".
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		return "true";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
