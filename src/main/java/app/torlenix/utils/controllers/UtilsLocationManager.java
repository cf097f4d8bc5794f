/*
 * Tracks the device's best recent location. One process-wide instance registers for GPS, network
 * and passive updates every 3 seconds with no minimum distance. onLocationChanged keeps a new fix
 * only when isBetterLocation prefers it over the current one. getLocation returns that fix,
 * falling back to the last known GPS and then network location before any update arrives. The
 * started flag and the context are static, so getInstance restarts listening whenever it finds the
 * instance stopped. getCurrentLocation is a standalone helper that uses none of this state.
 */
package app.torlenix.utils.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class UtilsLocationManager implements LocationListener {
	private static final String TAG = "UtilsLocationManager";
	private static UtilsLocationManager mSelf = null;
	/**
	 * Set by the first instance's constructor and used by start to reach the LocationManager.
	 */
	private static Context mContext;
	private LocationManager mManager;
	private static final int MIN_TIME_MS = 3000;
	private static final float MIN_DISTANCE_M = 0;
	private static boolean isStarted = false;
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private Location mLastLocation = null;

	private UtilsLocationManager(Context ctx) {
		mContext = ctx;
	}

	public static UtilsLocationManager getInstance(Context ctx) {
		if(mSelf == null) {
			mSelf = new UtilsLocationManager(ctx);
		}
		// Calling stop first removes any registration left from before, so starting again does not
		// register the listener twice.
		if (isStarted == false) {
			mSelf.stop();
			mSelf.start();
		}
		return mSelf;
	}

	public void start() {
		if (isStarted == true) {
			return;
		}

		// mManager is assigned only here, so isGPSEnabled and getLocation depend on start having
		// run. getInstance makes sure it has.
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		doRequestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M);
		doRequestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M);
		doRequestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M);

		isStarted = true;
	}

	public void stop() {
		isStarted = false;
		if (mManager != null) {
			mManager.removeUpdates(this);
		}
	}

	/**
	 * A provider whose request throws is logged and skipped, and the other providers still
	 * register.
	 */
	private void doRequestLocationUpdates(String provider, int time, float distance) {
		try {
			mManager.requestLocationUpdates(provider, time, distance, this);
		} catch (Exception e) {
			Log.d(TAG, "Network provider not available: " + provider);
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		Log.d(TAG, "Location Changed: " + loc.getLatitude() + ", " + loc.getLongitude());
		// When isBetterLocation returns true it has already assigned mLastLocation itself, and
		// this line sets the same value again.
		if (isBetterLocation(loc, mLastLocation)) {
			mLastLocation = loc;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle bundle) {
	}

	/**
	 * Returns true if either the GPS or the network provider is enabled. It returns false when
	 * start never created the manager.
	 */
	public boolean isGPSEnabled() {
		boolean result = false;
		if (mManager == null) {
			Log.d(TAG, "Location manager not initialized.");
		} else {
			if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true ||
			    mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns null when no fix has arrived and neither provider has a last known location.
	 */
	public Location getLocation() {
		if (mLastLocation == null) {
			mLastLocation = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (mLastLocation == null) {
			mLastLocation = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return mLastLocation;
	}
	
	/**
	 * For example, take a current fix accurate to 50 m and a new fix 30 s newer. At 180 m the
	 * delta is 130, which is less accurate but within 200, so the new fix is taken only from the
	 * same provider. At 300 m the delta is 250 and the fix is rejected. A fix more than two
	 * minutes newer is always taken, and one more than two minutes older never is. The accuracy
	 * difference is truncated to an int.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    boolean result = false;
    if (currentBestLocation == null) {
        mLastLocation = location;
        Log.d(TAG, "TAKE: No location: " + location.getLatitude() + ", " + location.getLongitude());
        result = true;
    } else {
      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0;
  
      if (isSignificantlyNewer) {
        mLastLocation = location;
        Log.d(TAG, "TAKE: Significantly Newer: " + location.getLatitude() + ", " + location.getLongitude());
        result = true;
      } else if (isSignificantlyOlder) {
        // If the new location is more than two minutes older, it must be worse
        result = false;
      } else {
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
  
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
  
        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
          mLastLocation = location;
          Log.d(TAG, "TAKE: More Accurate: " + location.getLatitude() + ", " + location.getLongitude());
          result = true;
        } else if (isNewer && !isLessAccurate) {
          mLastLocation = location;
          Log.d(TAG, "TAKE: Newer, More Accurate: " + location.getLatitude() + ", " + location.getLongitude());
          result = true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
          mLastLocation = location;
          Log.d(TAG, "TAKE: Newer, Not Less Accurate, Same Provider: " + location.getLatitude() + ", " + location.getLongitude());
          result = true;
        }
      }
    }
    return result;
	}
	
	/** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2) {
      // Two null providers count as the same provider.
      if (provider1 == null) {
        return provider2 == null;
      }
      return provider1.equals(provider2);
  }
  
  /**
   * Picks the best provider for an empty Criteria, counting disabled providers too because of the
   * false flag, and returns that provider's last known fix. The result may be null or stale, since
   * no listener is involved.
   */
  public static Location getCurrentLocation(Context ctx) {
      // Acquire a reference to the system Location Manager
  		LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
      Criteria criteria = new Criteria();
      String provider = mgr.getBestProvider(criteria, false);
  		Location location = mgr.getLastKnownLocation(provider);
		return location;
  }
  
}
