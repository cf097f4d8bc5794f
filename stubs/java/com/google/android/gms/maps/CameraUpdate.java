// Stand-in for the camera move of Google Maps for Android (not served here): a target (or none)
// and a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move; made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
