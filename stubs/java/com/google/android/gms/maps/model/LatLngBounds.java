// Stand-in for the bounding box of Google Maps for Android (not served here).
package com.google.android.gms.maps.model;

/**
 * A box given by its southwest and northeast corners.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
