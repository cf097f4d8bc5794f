// Stand-in for the map object of Google Maps for Android (not served here): it draws nothing and
// keeps the settings, markers, polylines and camera it is given, so they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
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
	private LatLng mCameraTarget;
	private float mCameraZoom = 2.0f;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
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
		update.applyTo(this);
	}

	/**
	 * Nothing is animated: the camera takes its end position at once and the callback, if any,
	 * is told the move finished.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		update.applyTo(this);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Where the camera points; null until a move names a place.
	 */
	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}

	void setCamera(LatLng target, float zoom) {
		if (target != null) {
			mCameraTarget = target;
		}
		mCameraZoom = zoom;
	}
}
