/*
 * Gives every test class a fresh app state: StubServer starts once per class, and before each test
 * the static singleton fields are cleared by name. Helpers drive the main looper, switch the faked
 * network on or off and fetch the intents the app started.
 */
package app.torlenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.torlenix.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Runs the app's own code under Robolectric with the stand-in server. The app's singletons keep
 * the first context they get, so each test starts them afresh; tasks run on the calling thread and
 * report once the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void resetApp() throws Exception {
		// Runnable::run makes the executor run background work inside execute itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Fields are named as strings, so a renamed field fails here at runtime with
		// NoSuchFieldException, not at compile time.
		reset("app.torlenix.netlib.controllers.NetLibController", "mInstance", null);
		reset("app.torlenix.congregation.controllers.MainController", "mInstance", null);
		reset("app.torlenix.congregation.controllers.FormController", "mInstance", null);
		reset("app.torlenix.congregation.controllers.MediaItemController", "mInstance", null);
		reset("app.torlenix.congregation.controllers.CongregationManager", "mCongregation", null);
		reset("app.torlenix.utils.controllers.GoogleDirectionsController", "mInstance", null);
		reset("app.torlenix.utils.controllers.UtilsLocationManager", "mSelf", null);
		// isStarted is a boolean, so it is reset to false; setting null on a primitive field would
		// throw.
		reset("app.torlenix.utils.controllers.UtilsLocationManager", "isStarted", false);
	}

	private static void reset(String className, String field, Object value) throws Exception {
		// Only static fields work here, since set gets a null target object.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the callbacks of finished tasks and posted work run. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected gives a Wi-Fi network info; disconnected leaves the active network info null.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static Intent nextStarted() {
		// Takes the next started activity's intent off the queue, or null when none was started;
		// each call consumes one.
		return shadowOf(app()).getNextStartedActivity();
	}
}
