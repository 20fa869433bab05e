package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the maps library's activity base: a plain Activity that asks its subclass whether
 * it shows a route, as the real one does.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
