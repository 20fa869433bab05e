package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.HostGeocoder.class)
public class LocationTest {

	/** The host's geocoder: one address for the point it is asked about. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static double[] asked;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			asked = new double[] { latitude, longitude };
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "5 Avenue Anatole France, Paris");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void photoTakenWithGpsOnGetsThePositionShownOnTheMapWithItsAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Host.mountCardWithMemory();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.858370);
		here.setLongitude(2.294481);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		long group = Host.addGroup("Trips", 0);
		SMemoWriteEdit editor = Host.open(0, group, false);
		Host.type(editor, "Tower", "", true);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.gpsview).getVisibility());
		Host.takePhoto(editor, 640, 480);
		editor.findViewById(R.id.leftBtn).performClick();
		long memo = Host.lastMemoId();
		ContentValues saved = Host.memo(memo);
		assertEquals(48.858370, saved.getAsDouble("gps_latitude"), 1e-9);
		assertEquals(2.294481, saved.getAsDouble("gps_longitude"), 1e-9);

		editor = Host.open(memo, group, false);
		editor.findViewById(R.id.gpsview).performClick();
		Intent map = shadowOf(editor).getNextStartedActivity();
		GpsViewActivity screen = Robolectric.buildActivity(GpsViewActivity.class, map).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.map);
		for (int i = 0; i < 100 && mapView.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		View balloon = mapView.getChildAt(0);
		assertEquals("Tower", ((TextView) balloon.findViewById(R.id.gpsviewactivity_balloon_title)).getText().toString());
		assertEquals("5 Avenue Anatole France, Paris",
				((TextView) balloon.findViewById(R.id.gpsviewactivity_balloon_location)).getText().toString());
		assertEquals(320, ((BitmapDrawable) ((ImageView) balloon.findViewById(R.id.gpsviewactivity_balloon_img))
				.getDrawable()).getBitmap().getWidth());
		assertEquals(48858370, mapView.getMapCenter().getLatitudeE6());
		assertEquals(2.294481, HostGeocoder.asked[1], 1e-9);

		gps.setLocationEnabled(false);
		GpsViewActivity none = Robolectric.buildActivity(GpsViewActivity.class, map).setup().get();
		assertEquals(app.getString(R.string.gpsviewactivity_network_connection_unavailable), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
