/*
 * Publishes memos through the editor's publish dialog and checks what each dialog row sends. Row 0
 * hands the text and photo to another app by intent, row 1 signs in to Twitter and posts, row 2
 * posts to Facebook, and row 3 opens NateMain, which posts to a board. Before any test a local
 * HTTP server is started and system properties point the clients at it, and before each test a
 * connected Wi-Fi network is set up. The photo is stored in the database as an ISO-8859-1 string,
 * and the server's recorded form fields are turned back into bytes the same way, so a
 * byte-for-byte match shows the image reached the server unchanged.
 */
package com.ixralin.storymemo.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.cyworld.NateMain;
import com.ixralin.storymemo.twitterutils.PreferenceUtil;
import com.ixralin.storymemo.twitterutils.TwitterLoginActivity;
import com.ixralin.storymemo.writeedit.SMemoWriteEdit;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.PublishStandInServer;

/** Jobs 14-17: each publishes a memo through SMemoWriteEdit's publish dialog. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Built once for the class, so every inserted memo and every assertion uses the same bytes.
	 */
	private static final byte[] PHOTO = jpeg();

	/** A real small JPEG, as the camera leaves one; its bytes hold values above 0x7F. */
	private static byte[] jpeg() {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// A new TYPE_INT_RGB image is all black; the desktop ImageIO writer encodes it in the
			// JVM that runs Robolectric.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			// An encoding failure stops the class loading at once instead of leaving the tests
			// with no photo.
			throw new AssertionError(e);
		}
	}

	private Context mContext;

	@BeforeClass
	public static void pointAtStandIn() throws IOException {
		// start returns the server's base URL ending in a slash, which the appended paths rely on;
		// it is called again later to restore the Facebook URL, so a repeat call must return a
		// usable base.
		String base = PublishStandInServer.start();
		// twitter4j reads its REST and OAuth endpoint URLs from these system properties, so every
		// Twitter call goes to the local server.
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("facebook.graph.url", base);
		System.setProperty("cyworld.api.url", base);
	}

	@Before
	public void connectWifi() {
		mContext = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, network type, subtype, availability and state: a
		// connected, available Wi-Fi network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the per-type entry and the active network are set, since either can be queried.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	private long insertMemo(String title, String body) throws Exception {
		ContentValues values = new ContentValues();
		values.put("group_id", "-1");
		values.put("title", title);
		values.put("body", body);
		// ISO-8859-1 maps each byte 0 to 255 to one char and back, so the JPEG survives being
		// stored as text; UTF-8 would replace bytes above 0x7F that do not form valid sequences.
		values.put("photo_byte", new String(PHOTO, "ISO-8859-1"));
		values.put("created_date", System.currentTimeMillis());
		values.put("letter_theme", 0);
		Uri uri = mContext.getContentResolver().insert(StoryMemo.MemoColumns.CONTENT_URI, values);
		// parseId reads the numeric last path segment of the inserted row's Uri.
		return ContentUris.parseId(uri);
	}

	/** Opens the memo in edit mode, its options menu item "publish", and picks the row. */
	private SMemoWriteEdit publish(long memoId, int row) {
		Intent intent = new Intent(mContext, SMemoWriteEdit.class);
		intent.putExtra("memo_id", memoId);
		intent.putExtra("group_id", -1L);
		// memo_id with editState true opens the editor on the existing memo instead of a new one.
		intent.putExtra("editState", true);
		SMemoWriteEdit activity = Robolectric.buildActivity(SMemoWriteEdit.class, intent).setup().get();
		openPublishDialog(activity);
		// The dialog's list is found by walking its decor view, so no view id is needed.
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// getView builds a row view to pass as the clicked view; the row number is used as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Idling runs whatever the click posted to the main thread before the test inspects the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Picks "publish" in the activity's options menu. */
	private static void openPublishDialog(SMemoWriteEdit activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem publish = null;
		for (int i = 0; i < menu.size(); i++) {
			// The item is matched by its title string; if no title matches, publish stays null and
			// is passed on as null.
			if (menu.getItem(i).getTitle().equals(activity.getString(R.string.publish_menu))) publish = menu.getItem(i);
		}
		activity.onOptionsItemSelected(publish);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that returns the first view of the given type, or null if the tree
		// holds none.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper (and its clock) until the background post toasts. */
	private static String awaitToast() throws InterruptedException {
		// Each round sleeps 20 ms of real time, so the background upload thread can progress, and
		// advances the main looper 100 ms, so the toast it posts and any delayed messages run; the
		// limit is 500 rounds.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static byte[] latin1(String text) throws Exception {
		// The inverse of the encoding in insertMemo, so posted fields compare as the original
		// bytes.
		return text.getBytes("ISO-8859-1");
	}

	@Test
	public void mmsHandsTitleBodyAndPhotoToTheMessagingApp() throws Exception {
		SMemoWriteEdit activity = publish(insertMemo("Shopping", "milk and eggs"), 0);

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Title and body are joined with a newline and sent both as sms_body and as EXTRA_TEXT.
		assertEquals("Shopping\nmilk and eggs", sent.getStringExtra("sms_body"));
		assertEquals("Shopping\nmilk and eggs", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/jpeg", sent.getType());
		// The photo is written to a file whose Uri goes in EXTRA_STREAM; its path is read straight
		// from disk and compared with PHOTO.
		File photo = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] written = new byte[(int) photo.length()];
		FileInputStream in = new FileInputStream(photo);
		in.read(written);
		in.close();
		assertArrayEquals(PHOTO, written);
	}

	@Test
	public void twitterSignsInKeepsTheTokenAndPostsTheMemo() throws Exception {
		long memoId = insertMemo("Tweet me", "from the memo");
		SMemoWriteEdit activity = publish(memoId, 1);

		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 10 is what the editor uses when it starts the Twitter sign-in.
		assertEquals(10, signIn.requestCode);
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, signIn.intent).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.twitter_login_activity_webview);
		// The stand-in's authorization page signs in at once and redirects to the callback.
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header holding the callback URL can be read.
		conn.setInstanceFollowRedirects(false);
		String callback = conn.getHeaderField("Location");
		conn.disconnect();
		// Handing the callback to the WebViewClient acts as if the WebView had been sent there,
		// which finishes the login.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// The access token is read from app preferences after the result is passed back, to
		// compare with the token the post carries.
		String token = PreferenceUtil.getAppPreferences(activity, "twitter_access_token");
		confirm();

		assertEquals(activity.getString(R.string.twitter_upload_success_message), awaitToast());
		List<Map<String, String>> posts = PublishStandInServer.posts("1.1/statuses/update_with_media.json");
		// The server keeps posts for the whole class, so the last one recorded on the path belongs
		// to this test.
		Map<String, String> post = posts.get(posts.size() - 1);
		assertEquals("Tweet me\nfrom the memo", post.get("status"));
		assertEquals(token, post.get("oauth_token"));
		assertArrayEquals(PHOTO, latin1(post.get("media[]")));

		// The kept token skips the sign-in; Twitter refuses the same status twice.
		ShadowToast.reset();
		SMemoWriteEdit again = publish(memoId, 1);
		// No sign-in activity is started the second time because a token is already kept.
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		confirm();
		assertEquals(activity.getString(R.string.twitter_upload_fail_duplicate_message), awaitToast());
	}

	@Test
	public void withoutANetworkTwitterAndFacebookOnlySaySo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// The Wi-Fi and mobile entries are replaced with disconnected, unavailable ones; the
			// active network set in connectWifi is not changed here.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		long memoId = insertMemo("Offline", "no network");
		// Rows 1 and 2 are the Twitter and Facebook choices.
		for (int row = 1; row <= 2; row++) {
			ShadowToast.reset();
			SMemoWriteEdit activity = publish(memoId, row);
			// The toast is there at once, without waiting, as no upload is started.
			assertEquals(activity.getString(R.string.twitter_network_connection_unavailable), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
			// The publish dialog is closed even though nothing was published.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void facebookSignsInAndPostsThePhotoWithItsCaption() throws Exception {
		SMemoWriteEdit activity = publish(insertMemo("Holiday", "at the sea"), 2);
		confirm();

		assertEquals(activity.getString(R.string.facebook_upload_success_message), awaitToast());
		List<Map<String, String>> posts = PublishStandInServer.posts("me/photos");
		Map<String, String> post = posts.get(posts.size() - 1);
		// The Facebook caption joins title and body with CRLF, where the Twitter status uses a
		// single newline.
		assertEquals("Holiday\r\nat the sea", post.get("caption"));
		assertArrayEquals(PHOTO, latin1(post.get("source")));
		// Only the token's presence is checked; its value is not compared.
		assertNotNull(post.get("access_token"));

		// The picked row let the menu go: publish opens its dialog again on the same screen.
		openPublishDialog(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void facebookSaysTheUploadFailedWhenGraphAnswersWithAnError() throws Exception {
		// A Graph API that refuses every post, as it does for an expired token.
		HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		graph.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// An error body in the Graph API format, sent with status 400.
			byte[] body = "{\"error\":{\"message\":\"Session has expired.\",\"type\":\"OAuthException\",\"code\":190}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(400, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		graph.start();
		// Set before publishing so this test's upload reaches the refusing server.
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort() + "/");
		try {
			SMemoWriteEdit activity = publish(insertMemo("Refused", "expired token"), 2);
			confirm();
			assertEquals(activity.getString(R.string.facebook_upload_fail_message), awaitToast());
		} finally {
			// Restored in finally, even if an assertion fails, so later tests post to the shared
			// server again.
			System.setProperty("facebook.graph.url", PublishStandInServer.start());
			graph.stop(0);
		}
	}

	@Test
	public void cyworldPostsTheMemoToTheBoardAndCloses() throws Exception {
		SMemoWriteEdit activity = publish(insertMemo("Board post", "hello board"), 3);

		Intent started = shadowOf(activity).getNextStartedActivity();
		// NateMain is built from the intent the editor started, so it gets the memo the editor
		// passed along.
		NateMain nate = Robolectric.buildActivity(NateMain.class, started).setup().get();
		assertEquals("Board post", ((TextView) nate.findViewById(R.id.main_title)).getText().toString());
		// The first Button in view order is taken as the post button.
		find(nate.getWindow().getDecorView(), Button.class).performClick();

		assertEquals(nate.getString(R.string.upload_success), awaitToast());
		// NateMain finishes itself after a successful post.
		assertEquals(true, nate.isFinishing());
		List<Map<String, String>> posts = PublishStandInServer.posts("board/write");
		Map<String, String> post = posts.get(posts.size() - 1);
		assertEquals("Board post", post.get("title"));
		assertEquals("hello board", post.get("body"));
		// The photo field is compared as bytes, so any character conversion along the way would
		// show here.
		assertArrayEquals(PHOTO, latin1(post.get("photo")));
	}
}
