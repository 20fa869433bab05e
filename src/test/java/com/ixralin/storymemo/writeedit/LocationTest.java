/*
 * Checks that a photo's position is stored with the memo and shown on the map screen with the
 * address the geocoder gives. fixFrom enables one location provider with a known last fix, mounts
 * the card and grants fine location. The editor then takes a photo and saves, and GpsViewActivity
 * is built from the intent the editor started. HostGeocoder replaces the platform Geocoder through
 * the Config shadows and records the point it was asked about. balloon waits until the map has
 * added its balloon view.
 */
package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.ixralin.storymemo.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.HostGeocoder.class)
public class LocationTest {

	/** The host's geocoder: one address for the point it is asked about; none at sea (here any point south of the equator). */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Latitude and longitude of the last lookup, static so a test can read them after the
		 * screen has asked.
		 */
		static double[] asked;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			asked = new double[] { latitude, longitude };
			// A negative latitude gets an empty list, so the test at -30.5 takes the no-address
			// path.
			if (latitude < 0) return Collections.emptyList();
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "5 Avenue Anatole France, Paris");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void photoTakenWithGpsOnGetsThePositionShownOnTheMapWithItsAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowLocationManager gps = fixFrom(LocationManager.GPS_PROVIDER, 48.858370, 2.294481);

		long group = Host.addGroup("Trips", 0);
		SMemoWriteEdit editor = Host.open(0, group, false);
		Host.type(editor, "Tower", "", true);
		// Before any photo is taken the map button is invisible.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.gpsview).getVisibility());
		Host.takePhoto(editor, 640, 480);
		editor.findViewById(R.id.leftBtn).performClick();
		long memo = Host.lastMemoId();
		ContentValues saved = Host.memo(memo);
		// The stored position is the GPS provider's last fix, to within 1e-9 degrees.
		assertEquals(48.858370, saved.getAsDouble("gps_latitude"), 1e-9);
		assertEquals(2.294481, saved.getAsDouble("gps_longitude"), 1e-9);

		editor = Host.open(memo, group, false);
		editor.findViewById(R.id.gpsview).performClick();
		Intent map = shadowOf(editor).getNextStartedActivity();
		GpsViewActivity screen = Robolectric.buildActivity(GpsViewActivity.class, map).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.map);
		View balloon = balloon(screen);
		assertEquals("Tower", ((TextView) balloon.findViewById(R.id.gpsviewactivity_balloon_title)).getText().toString());
		assertEquals("5 Avenue Anatole France, Paris",
				((TextView) balloon.findViewById(R.id.gpsviewactivity_balloon_location)).getText().toString());
		// The thumbnail is 320 pixels wide from a 640 by 480 photo, the width PhotoTest also
		// expects for a stored camera photo.
		assertEquals(320, ((BitmapDrawable) ((ImageView) balloon.findViewById(R.id.gpsviewactivity_balloon_img))
				.getDrawable()).getBitmap().getWidth());
		// getLatitudeE6 is the latitude times a million as an integer, so 48.858370 becomes
		// 48858370.
		assertEquals(48858370, mapView.getMapCenter().getLatitudeE6());
		assertEquals(2.294481, HostGeocoder.asked[1], 1e-9);

		// With location off, building the screen again shows the unavailable toast and finishes it
		// at once.
		gps.setLocationEnabled(false);
		GpsViewActivity none = Robolectric.buildActivity(GpsViewActivity.class, map).setup().get();
		assertEquals(app.getString(R.string.gpsviewactivity_network_connection_unavailable), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void networkFixWithoutAMobileRadioAndAPointAtSeaWithNoAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only the network provider has a fix, at a negative latitude, so HostGeocoder returns no
		// address.
		ShadowLocationManager gps = fixFrom(LocationManager.NETWORK_PROVIDER, -30.5, -20.5);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi is connected and the mobile entry is set to null, so the screen runs with no
		// mobile network info at all.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The address task runs at once on the main thread, so a failure in it reaches the test as the crash it is.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		SMemoWriteEdit editor = Host.open(0, Host.addGroup("Trips", 0), false);
		Host.type(editor, "Buoy", "", true);
		Host.takePhoto(editor, 640, 480);
		editor.findViewById(R.id.gpsview).performClick();
		ActivityController<GpsViewActivity> screen = Robolectric.buildActivity(GpsViewActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup();
		// With no address, the balloon's location line shows the unavailable text.
		assertEquals(app.getString(R.string.gpsviewactivity_network_connection_unavailable),
				((TextView) balloon(screen.get()).findViewById(R.id.gpsviewactivity_balloon_location)).getText().toString());
		screen.pause().stop().destroy();
		// After pause, stop and destroy, the screen is no longer among the location listeners.
		assertFalse(gps.getLocationUpdateListeners().contains(screen.get()));
	}

	/** A mounted card and location on with only the given provider, whose last fix is the given point. */
	private static ShadowLocationManager fixFrom(String provider, double latitude, double longitude) {
		Context app = RuntimeEnvironment.getApplication();
		Host.mountCardWithMemory();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are set on every call, so only the named one ends up enabled.
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, provider.equals(LocationManager.NETWORK_PROVIDER));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, provider.equals(LocationManager.GPS_PROVIDER));
		Location here = new Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		gps.setLastKnownLocation(provider, here);
		return gps;
	}

	/** The balloon the map shows once the address step is done. */
	private static View balloon(GpsViewActivity screen) throws InterruptedException {
		MapView mapView = (MapView) screen.findViewById(R.id.map);
		// Polls at most 100 rounds, each sleeping 20 ms and advancing the main looper 200 ms, so
		// about 2 s real and 20 s looper time pass; getChildAt(0) then gives null if nothing was
		// added.
		for (int i = 0; i < 100 && mapView.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return mapView.getChildAt(0);
	}
}
