/*
 * Shows a photo's stored coordinates on a map, with a balloon holding the memo title, the photo
 * and the street address looked up for that point. onCreate picks a location provider and builds a
 * progress dialog, the balloon and a main-thread Handler. It then schedules messages that show the
 * dialog, start a background geocoder task once the dialog is visible, and poll until that task is
 * done before centring the map and adding the balloon. The task passes its result to the Handler
 * through mAddress, and a geocoder IOException closes the screen through the Handler. onDestroy
 * clears pending messages and location updates.
 */
package com.ixralin.storymemo.writeedit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.ixralin.storymemo.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GpsViewActivity extends MapActivity implements LocationListener {
	private static final String TAG = "GpsViewActivity";

	private LocationManager mLocationMgr;
	private String mAddress = null;
	/**
	 * Seeded from the last known fix and replaced by onLocationChanged. The map itself is centred
	 * on the photo's coordinates, not on this value.
	 */
	private Location mMyLocation;
	private Handler mHandler = null;

	/**
	 * Message codes for mHandler; the Handler built in onCreate switches on these values.
	 */
	private final int HANDLE_MSG_REQUEST_ADDRESS = 0;
	private final int HANDLE_MSG_ANIMATE_MAPVIEW = 1;
	private final int HANDLE_DISPLAY_PROGRESS_DIALOG = 2;
	private final int HANDLE_TOAST_SHOW = 3;

	@Override
	protected boolean isRouteDisplayed() {
		// This method retrieves true if your Activity is displaying driving,
		// walking or
		// transit route directions, or false in all other cases. You must
		// implement this
		// method for proper handling of map pan/zoom requests from the Maps
		// application.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_view_activity);
		
		/* Get Location Service */
		mLocationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setBearingRequired(true);
		criteria.setAltitudeRequired(false);
		criteria.setCostAllowed(false);

		// Only enabled providers are considered, because the second argument is true. With none
		// available the screen closes at once, before mHandler is created.
		String strProvider = mLocationMgr.getBestProvider(criteria, true);
		if (strProvider == null) {
			Toast.makeText( GpsViewActivity.this, R.string.gpsviewactivity_network_connection_unavailable, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		/* Check Network State */
		if (strProvider.equals(LocationManager.NETWORK_PROVIDER)) {
			ConnectivityManager cmgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiAvailable = wifiInfo != null && wifiInfo.isConnected();
			NetworkInfo mobileInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean is3GAvailable = mobileInfo != null && mobileInfo.isConnected();

			if (!(isWifiAvailable || is3GAvailable)) {
				Toast.makeText(this, R.string.gpsviewactivity_network_connection_unavailable,Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mMyLocation = mLocationMgr.getLastKnownLocation(strProvider);
			// Asks for updates at most every 1000 ms or every 5 m of movement, delivered to
			// onLocationChanged.
			mLocationMgr.requestLocationUpdates(strProvider, 1000, 5, this);
		} 


		Intent intent = getIntent();
		String imgUri = intent.getStringExtra("Image_Uri");
		String title = intent.getStringExtra("Memo_Title");
		// Must hold latitude at index 0 and longitude at index 1, because the rounding below reads
		// both.
		double[] imgCoor = intent.getDoubleArrayExtra("Image_Coordinate");

		// Round to 6 decimals; fixed locale so the result parses back as a double
		double imgLatitude = Double.parseDouble( String.format(Locale.US,
				"%.6f", imgCoor[0]));
		// Worked example: 126.9784147 formats as 126.978415 and parses back to 126.978415.
		double imgLongitude = Double.parseDouble( String.format(Locale.US,
				"%.6f", imgCoor[1]));

		MapView mMap = (MapView) findViewById(R.id.map);
		final MapController mapControl = mMap.getController();
		mapControl.setZoom(17);
		mMap.setBuiltInZoomControls(true);
		mMap.setSaveEnabled(true);

		// Created once and shared by the dialog's Cancel button and the Handler. An AsyncTask can
		// be executed only once, which is why the request message is removed right after execute.
		final RequestLocationTask requestLocationTask = new RequestLocationTask();

		// Show progress dialogue
		String strProgMsg = getResources().getString(
				R.string.gpsviewactivity_progress_dialog_message)
				+ "("
				+ String.valueOf(imgLatitude)
				+ ", "
				+ String.valueOf(imgLongitude) + ")";

		// The Handler shows the dialog 200 ms after onCreate. Its visibility gates both starting
		// the task and revealing the map.
		final ProgressDialog progDlg = new ProgressDialog(this);
		progDlg.setTitle(R.string.gpsviewactivity_progress_dialog_title);
		progDlg.setMessage(strProgMsg);
		progDlg.setButton("Cancel",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				// Cancelling with interrupt set to true stops a running geocoder task. finish()
				// has already been called, so the Activity is closing anyway.
				requestLocationTask.cancel(true);
			}
		});

		// Balloon initialize
		LayoutInflater inflater = LayoutInflater.from(this);
		View balloonLayout = inflater.inflate(R.layout.gpsviewactivity_balloon_information, null, false);
		TextView txtTitle = (TextView) balloonLayout
				.findViewById(R.id.gpsviewactivity_balloon_title);
		ImageView imgBalloon = (ImageView) balloonLayout
				.findViewById(R.id.gpsviewactivity_balloon_img);
		TextView txtLocation = (TextView) balloonLayout
				.findViewById(R.id.gpsviewactivity_balloon_location);

		// Image GPS location initialize
		final GeoPoint imgCoorPoint = new GeoPoint( (int) (imgLatitude * 1E6),
				(int) (imgLongitude * 1E6));
		txtTitle.setText(title);
		imgBalloon.setImageBitmap(PhotoEditorUtil.photoFromStrDecode(imgUri));

		// Anchors the balloon at imgCoorPoint, with the balloon's bottom centre on that point. The
		// GeoPoint is in microdegrees, so 37.5 degrees becomes 37500000; the int cast drops any
		// fraction.
		final MapView.LayoutParams titleLayoutParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, imgCoorPoint,
				MapView.LayoutParams.BOTTOM_CENTER);

		// Created on the main thread in onCreate, so every case runs on the UI thread. This holds
		// even when the message is posted from the worker thread or from the background task.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Starts the task only once the dialog is showing; until then the message re-posts
				// itself every 200 ms.
				case HANDLE_MSG_REQUEST_ADDRESS:
					if (progDlg.isShowing() == true) {
						// getLocation runs off the main thread, and its result reaches mAddress
						// through onPostExecute.
						requestLocationTask.execute(new Double[] {imgLatitude, imgLongitude});
						removeMessages(HANDLE_MSG_REQUEST_ADDRESS);
					} else {
						// if not display progDlg
						sendEmptyMessageDelayed(HANDLE_MSG_REQUEST_ADDRESS, 200);
					}
					break;
				case HANDLE_MSG_ANIMATE_MAPVIEW:
					// Waits for the task to finish and a visible dialog, retrying each second. A task
					// that found no address shows the unavailable text instead.
					if ((mAddress != null || requestLocationTask.getStatus() == AsyncTask.Status.FINISHED)
							&& progDlg.isShowing() == true) {
						progDlg.dismiss();

						// Animate MapView
						mapControl.animateTo(imgCoorPoint);
						mMap.addView(balloonLayout, titleLayoutParams);

						if (mAddress == null) { 
							txtLocation.setText(R.string.gpsviewactivity_network_connection_unavailable);
						} else {
							txtLocation.setText(mAddress);
						}

						// Drops any queued duplicate of this message, so the balloon is added only
						// once.
						removeMessages(HANDLE_MSG_ANIMATE_MAPVIEW);
					} else
						sendEmptyMessageDelayed(HANDLE_MSG_ANIMATE_MAPVIEW,1000);
					break;
				case HANDLE_DISPLAY_PROGRESS_DIALOG:
					progDlg.show();
					break;
				// Posted by doInBackground when the geocoder throws IOException. It closes the
				// dialog and the screen and shows a not-responding toast.
				case HANDLE_TOAST_SHOW:
					progDlg.dismiss(); 
					finish();
					Toast.makeText(GpsViewActivity.this, R.string.gpsviewactivity_not_respond, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// The dialog appears after 200 ms. The thread below posts the task request for 500 ms and
		// the first animate check for 1000 ms, each counted from when it is posted.
		mHandler.sendEmptyMessageDelayed(HANDLE_DISPLAY_PROGRESS_DIALOG, 200);
		
		// The thread only posts delayed messages, which Handler allows from any thread; all UI
		// work happens in handleMessage.
		Thread thread = new Thread() {
			public void run() {
				mHandler.sendEmptyMessageDelayed(HANDLE_MSG_REQUEST_ADDRESS,
						500);
				mHandler.sendEmptyMessageDelayed(
						HANDLE_MSG_ANIMATE_MAPVIEW, 1000);
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	
		ImageButton btnOK = (ImageButton) findViewById(R.id.gps_view_btn_back);
		btnOK.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is still null if onCreate returned early. Removing these messages stops the
		// polling loops from touching the dialog or map after the screen is gone.
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_DISPLAY_PROGRESS_DIALOG);
			mHandler.removeMessages(HANDLE_MSG_ANIMATE_MAPVIEW);
			mHandler.removeMessages(HANDLE_MSG_REQUEST_ADDRESS);
		}
		// Updates requested for the network provider in onCreate end with the screen.
		mLocationMgr.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mMyLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	class RequestLocationTask extends AsyncTask<Double[], Integer, String> {
		@Override
		protected String doInBackground( Double[]... Coor) {
			String strLocation = null;

			try {
				// Coor[0] is the one Double array passed to execute, holding latitude and then
				// longitude.
				strLocation = getLocation(Coor[0]);
			} catch (IOException e) {
				// An IOException, for example a geocoder network failure, is reported through the
				// Handler, and the task still returns null.
				mHandler.sendEmptyMessage(HANDLE_TOAST_SHOW);			 
			}
			return strLocation;
		}

		private String getLocation(Double[] Coor) throws IOException {
			double latitude = Coor[0].doubleValue();
			double longitude = Coor[1].doubleValue();
			String strLocation = null;

			Geocoder geoCoder = new Geocoder(GpsViewActivity.this, Locale.getDefault());
			// Asks for at most one address for the point.
			List<Address> Addresses = geoCoder.getFromLocation(latitude, longitude, 1);
			// A point with no address, such as open water, gives null.
			if (Addresses == null || Addresses.isEmpty()) return strLocation;
			// Get address
			Address Addr = Addresses.get(0);
			// Only the first line of the first address is kept.
			strLocation = Addr.getAddressLine(0);

			return strLocation;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, the same thread as the Handler, so the animate poll reads
			// mAddress there.
			mAddress = result;
		}
	}
}
