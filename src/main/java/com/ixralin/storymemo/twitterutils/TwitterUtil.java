/*
 * Drives a Twitter post for one memo through twitter4j. requestPost checks the network, then
 * either fetches a request token and opens TwitterLoginActivity, or loads the stored token pair
 * into the shared Twitter client and calls post. post's confirm dialog starts PostTask, which
 * reads the memo off the main thread, sends title, body and any photo, and toasts one of three
 * outcomes. mRequestToken lives between requestPost and setAccessToken, and mPrgDlg between the OK
 * click and onPostExecute, so the same instance must be kept across the sign-in round trip.
 */
package com.ixralin.storymemo.twitterutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Posts one memo to Twitter. Without a stored access token it first sends the user to
 * TwitterLoginActivity (request code 10); the caller trades the returned pin for the token with
 * setAccessToken, stores it through PreferenceUtil and calls requestPost again. With a token it asks
 * for confirmation and posts in PostTask. twitter4j reads its hosts from its twitter4j.* settings.
 */
public class TwitterUtil {
	private static final String TAG = "TwitterUtil";

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/** Twitter sends the sign-in page here with oauth_verifier; TwitterLoginActivity watches for it. */
	public static final String CALLBACK_URL = "storymemo://twitter_callback";
	/**
	 * The caller must match this code in its onActivityResult and read extra pin_code from the
	 * result.
	 */
	public static final int REQUEST_TWITTER_LOGIN = 10;
	/** Twitter's error code for a status identical to a recent one. */
	private static final int ERROR_CODE_DUPLICATE = 187;

	private Activity mActivity;
	/**
	 * Shared by the sign-in steps and PostTask; reach it only through getTwitter.
	 */
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private AccessToken mAccessToken;
	private ProgressDialog mPrgDlg;

	public TwitterUtil(Activity activity) {
		mActivity = activity;
	}

	/** Built on first use, so the consumer is set exactly once. */
	private Twitter getTwitter() {
		if (mTwitter == null) {
			mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		}
		return mTwitter;
	}

	/**
	 * Of the declared exceptions only TwitterException, from the request-token fetch, can be
	 * thrown here. With no network it returns quietly after the toast.
	 */
	public void requestPost(long id) throws TwitterException, IOException {
		if (!checkNetworkStatus()) {
			return;
		}
		String token = PreferenceUtil.getAppPreferences(mActivity, "twitter_access_token");
		String tokenSecret = PreferenceUtil.getAppPreferences(mActivity, "twitter_access_token_secret");

		// If either half is missing, the user signs in again even when the other half is stored.
		if ("".equals(token) || "".equals(tokenSecret)) {
			// The request token is kept for setAccessToken, which trades it with the pin for an
			// access token.
			mRequestToken = getTwitter().getOAuthRequestToken(CALLBACK_URL);
			Intent intent = new Intent(mActivity, TwitterLoginActivity.class);
			intent.putExtra("auth_url", mRequestToken.getAuthorizationURL());
			mActivity.startActivityForResult(intent, REQUEST_TWITTER_LOGIN);
		} else {
			// The stored pair is set on the client before post, so PostTask's updateStatus is
			// signed with it.
			mAccessToken = new AccessToken(token, tokenSecret);
			getTwitter().setOAuthAccessToken(mAccessToken);
			post(id);
		}
	}

	/** The pin is the oauth_verifier the sign-in page returned for the last request token. */
	public void setAccessToken(String pin) {
		try {
			// On failure the error is only logged and mAccessToken keeps its earlier value, so
			// getAccessToken may return null.
			mAccessToken = getTwitter().getOAuthAccessToken(mRequestToken, pin);
		} catch (TwitterException e) {
			Log.e(TAG, "setAccessToken(): the access token could not be had", e);
		}
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	/**
	 * True when Wi-Fi or mobile data is connected. Otherwise it shows a toast and returns false.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo can return null where the device lacks that network type; such a type
		// counts as not connected.
		NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = netInfoWifi != null && netInfoWifi.isConnected();

		NetworkInfo netInfo3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean is3GConn = netInfo3G != null && netInfo3G.isConnected();

		// Only Wi-Fi and mobile are checked, so any other connected network still yields the toast
		// and false.
		if (!(isWifiConn || is3GConn)) {
			Toast.makeText(mActivity, R.string.twitter_network_connection_unavailable, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void post(final long id) {
		AdvertisementDialog.Builder twitterConfirmDlgBuilder = new AdvertisementDialog.Builder(mActivity);
		twitterConfirmDlgBuilder.setTitle(R.string.twitter_confirm_dialog_title);
		twitterConfirmDlgBuilder.setMessage(R.string.twitter_confirm_dialog_message);
		twitterConfirmDlgBuilder.setInverseBackgroundForced(true);
		// No negative button is set; Back cancels the dialog and nothing is posted.
		twitterConfirmDlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The progress dialog is kept in mPrgDlg so onPostExecute can dismiss it.
				mPrgDlg = new ProgressDialog(mActivity);
				mPrgDlg.setTitle(R.string.twitter_progress_dialog_title);
				mPrgDlg.setMessage(mActivity.getResources().getString(R.string.twitter_progress_dialog_message));
				mPrgDlg.show();
				new PostTask().execute(id);
			}
		});
		twitterConfirmDlgBuilder.create().show();
	}

	class PostTask extends AsyncTask<Long, Integer, Integer> {
		private static final int CALL_BACK_CODE_SUCCESS   = 0;
		private static final int CALL_BACK_CODE_FAIL      = 1;
		private static final int CALL_BACK_CODE_DUPLICATE = 2;

		@Override
		protected Integer doInBackground(Long... params) {
			// Starts as a failure, so a null cursor or a missing memo row ends in the generic
			// failure toast.
			int returnCode = CALL_BACK_CODE_FAIL;
			Cursor curs = mActivity.getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI,
					new String[] { "title", "body", "photo_byte" }, "_id = ?",
					new String[] { String.valueOf(params[0]) }, null);
			if (curs == null) {
				return returnCode;
			}
			try {
				if (curs.moveToFirst()) {
					String title = curs.getString(curs.getColumnIndex("title"));
					String body = curs.getString(curs.getColumnIndex("body"));
					String imgData = curs.getString(curs.getColumnIndex("photo_byte"));

					StatusUpdate status = new StatusUpdate(title + "\n" + body);
					if (imgData != null && !imgData.equals("noProfile")) {
						// Latin-1 maps each stored char back to one byte, giving back the photo's
						// raw bytes, which are sent as smemo_photo.jpg.
						byte[] byteImg = EncodingUtils.getBytes(imgData, "ISO-8859-1");
						status.setMedia("smemo_photo.jpg", new ByteArrayInputStream(byteImg));
					}
					getTwitter().updateStatus(status);
					returnCode = CALL_BACK_CODE_SUCCESS;
				}
			} catch (TwitterException e) {
				Log.e(TAG, "PostTask: the post failed", e);
				// Error 187 becomes the duplicate toast; any other Twitter error becomes the
				// generic failure.
				returnCode = e.getErrorCode() == ERROR_CODE_DUPLICATE ? CALL_BACK_CODE_DUPLICATE : CALL_BACK_CODE_FAIL;
			} finally {
				curs.close();
			}
			return returnCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after doInBackground; the result picks one of three toasts.
			mPrgDlg.dismiss();
			switch (result.intValue()) {
			case CALL_BACK_CODE_SUCCESS:
				Toast.makeText(mActivity, R.string.twitter_upload_success_message, Toast.LENGTH_LONG).show();
				break;
			case CALL_BACK_CODE_DUPLICATE:
				Toast.makeText(mActivity, R.string.twitter_upload_fail_duplicate_message, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(mActivity, R.string.twitter_upload_fail_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
