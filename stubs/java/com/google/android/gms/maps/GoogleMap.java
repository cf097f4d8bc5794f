// Stand-in for the map object of Google Maps for Android (not served here): it draws nothing and
// keeps the settings, markers, polylines and camera move it is given; markers and polylines can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that records what is plotted on it and where its camera points.
 */
public class GoogleMap {
	/**
	 * Told when an animated camera move ends or is cancelled.
	 */
	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private boolean mMyLocationEnabled;
	private int mMapType = 1;
	private CameraUpdate mCamera;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	/**
	 * Polylines in the order they were added.
	 */
	public List<PolylineOptions> getPolylines() {
		return mPolylines;
	}

	/**
	 * Markers in the order they were added.
	 */
	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	/**
	 * Nothing is animated: the camera takes the move at once and the callback, if any, is told
	 * the move finished.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		mCamera = update;
		if (callback != null) {
			callback.onFinish();
		}
	}
}
