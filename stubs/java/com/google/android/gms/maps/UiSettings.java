// Stand-in for the map's UI settings of Google Maps for Android (not served here): it keeps the
// three switches the app sets.
package com.google.android.gms.maps;

/**
 * The map's gesture, my-location button and compass switches.
 */
public final class UiSettings {
	private boolean mZoomGesturesEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mCompassEnabled = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}
}
