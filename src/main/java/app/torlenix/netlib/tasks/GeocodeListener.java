/*
 * Receives GeocodeTask's result on the main thread, after the background lookup finishes.
 */
package app.torlenix.netlib.tasks;

import android.location.Address;

import java.util.List;

/**
 * Callback of GeocodeTask. On failure success is false and the list may be null or empty.
 */
public interface GeocodeListener {
	public void onGeocoded(List<Address> addresses, boolean success);
}
