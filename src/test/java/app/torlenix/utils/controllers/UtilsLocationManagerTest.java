/*
 * Checks how UtilsLocationManager picks its best location fix, using Robolectric's shadow
 * LocationManager to see its GPS listener registration, feed it fixes and set last known
 * locations. fix() builds a fix at a fixed latitude whose time is T0 plus secs seconds and whose
 * longitude shifts by secs millionths of a degree, so fixes can be told apart. bestFixRules feeds
 * a fixed sequence and after each fix checks which earlier one is held.
 */
package app.torlenix.utils.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.torlenix.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;


public class UtilsLocationManagerTest extends AppTestCase {
	/**
	 * A fixed base time makes fix times independent of the clock.
	 */
	private static final long T0 = 1_800_000_000_000L;
	private ShadowLocationManager mDevice;

	@Before
	public void device() {
		mDevice = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(String provider, long secs, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(43.0718);
		// For example secs 60 gives longitude -70.76254 and time T0 + 60000.
		l.setLongitude(-70.7626 + secs / 1e6);
		l.setTime(T0 + secs * 1000);
		l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void keepsTheDeviceFix() {
		UtilsLocationManager manager = UtilsLocationManager.getInstance(app());
		// Getting the instance has already registered the manager as a GPS listener.
		assertTrue(mDevice.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(manager));
		Location gps = fix(LocationManager.GPS_PROVIDER, 0, 20);
		mDevice.simulateLocation(gps);
		idle();
		assertEquals(gps.getLongitude(), manager.getLocation().getLongitude(), 0);
	}

	@Test
	public void bestFixRules() {
		UtilsLocationManager manager = UtilsLocationManager.getInstance(app());
		// With no fix yet the last known GPS fix is used, then the network one.
		Location net = fix(LocationManager.NETWORK_PROVIDER, -600, 900);
		mDevice.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		// assertSame requires the very object given to the device, not an equal copy.
		assertSame(net, manager.getLocation());

		Location[] seen = {
				fix("gps", 0, 20),          // significantly newer: taken
				fix("network", 60, 150),    // newer, less accurate, other provider: refused
				fix("gps", 60, 150),        // newer, less accurate by 130 m, same provider: taken
				fix("network", 30, 10),     // older but more accurate: taken
				fix("gps", -200, 1),        // over two minutes older: refused
				fix("gps", 40, 10),         // newer, as accurate, other provider: taken
				fix("gps", 50, 211),        // newer, same provider, 201 m worse: refused
				fix("network", 300, 5000),  // over two minutes newer: taken
		};
		// kept[i] is the index of the fix expected after the i-th one arrives; for example fix 1
		// is refused, so fix 0 is still held.
		int[] kept = { 0, 0, 2, 3, 3, 5, 5, 7 };
		for (int i = 0; i < seen.length; i++) {
			manager.onLocationChanged(seen[i]);
			// The message names the fix index, so a failure shows which step of the sequence
			// broke.
			assertSame("fix " + i, seen[kept[i]], manager.getLocation());
		}
	}
}
