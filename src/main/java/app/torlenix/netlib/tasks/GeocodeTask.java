/*
 * Runs one Geocoder name lookup off the main thread and hands the matches to a GeocodeListener in
 * onPostExecute. Below API 33 it calls the blocking lookup; from 33 on it waits on a latch that
 * either callback releases. Both paths end with mAddresses set or still null, and that decides the
 * result.
 */
package app.torlenix.netlib.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the address given to execute() with the platform Geocoder. The listener gets the
 * matches, and success is false when the lookup failed or found nothing.
 */
public class GeocodeTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "GeocodeTask";
	private static final int MAX_RESULTS = 5;
	private Context mContext = null;
	private GeocodeListener mListener = null;
	/**
	 * Written by doInBackground or the geocoder callback, read in onPostExecute.
	 */
	private List<Address> mAddresses = null;

	public GeocodeTask(Context ctx, GeocodeListener listener) {
		mContext = ctx;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A missing context or address yields false without a lookup, and the listener gets a null
		// list.
		if (mContext == null || params.length < 1 || params[0] == null)
			return false;

		try {
			Geocoder geocoder = new Geocoder(mContext);
			if (Build.VERSION.SDK_INT < 33) {
				mAddresses = geocoder.getFromLocationName(params[0], MAX_RESULTS);
			} else {
				// The blocking form is deprecated from Android 13; the listener form is awaited
				// here instead, within the 15 s the blocking form allows.
				final CountDownLatch done = new CountDownLatch(1);
				geocoder.getFromLocationName(params[0], MAX_RESULTS, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						mAddresses = addresses;
						done.countDown();
					}

					@Override
					public void onError(String message) {
						Log.d(TAG, "Geocoder error: " + message);
						done.countDown();
					}
				});
				// If 15 seconds pass with no callback, await returns anyway and mAddresses stays
				// null, so the result is false.
				done.await(15, TimeUnit.SECONDS);
			}
		} catch (IOException | InterruptedException e) {
			Log.d(TAG, "Could not geocode: " + params[0] + " (" + e.getMessage() + ")");
			return false;
		}
		// A list of zero addresses also gives false, though it still reaches the listener.
		return mAddresses != null && !mAddresses.isEmpty();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null)
			mListener.onGeocoded(mAddresses, result);
	}
}
