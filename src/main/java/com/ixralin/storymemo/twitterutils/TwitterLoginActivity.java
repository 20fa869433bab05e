package com.ixralin.storymemo.twitterutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixralin.storymemo.R;

/**
 * Twitter's sign-in screen. It loads the authorization URL (extra auth_url); when the page goes to
 * TwitterUtil.CALLBACK_URL it returns the oauth_verifier as extra pin_code with RESULT_OK. A
 * callback without a verifier (the user declined) closes the screen with RESULT_CANCELED.
 */
public class TwitterLoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login_activity);

		WebView webView = (WebView) findViewById(R.id.twitter_login_activity_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(TwitterUtil.CALLBACK_URL)) {
					return false;
				}
				String pin = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (pin != null) {
					Intent data = new Intent();
					data.putExtra("pin_code", pin);
					setResult(RESULT_OK, data);
				}
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
