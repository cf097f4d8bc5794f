// Stand-in for the polyline description of Google Maps for Android (not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line's colour and its points in order; the setters chain.
 */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}
}
