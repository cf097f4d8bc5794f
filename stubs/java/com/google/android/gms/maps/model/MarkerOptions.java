// Stand-in for the marker description of Google Maps for Android (not served here).
package com.google.android.gms.maps.model;

/**
 * Where a marker goes and its title; the setters chain.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}
}
