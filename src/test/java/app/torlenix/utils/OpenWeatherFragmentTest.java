/*
 * Hosts OpenWeatherFragment in a Sherlock activity under Robolectric and checks what it shows from
 * the stub weather server: temperature, description, icon, the more-info toast and the
 * last-updated time, plus its behaviour with no data, no network or a destroyed host. add() passes
 * lat, lng and userAgent as arguments and commits the fragment synchronously so it sends its
 * request; idle() then delivers the reply. moreInfo() clicks the button and reads the latest
 * toast's text.
 */
package app.torlenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.torlenix.AppTestCase;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OpenWeatherFragmentTest extends AppTestCase {

	/** Hosts the fragment the way a caller does, with lat, lng and userAgent. */
	private static View show(double lat, double lng) {
		OpenWeatherFragment f = add(Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get(), lat, lng);
		idle();
		return f.getView();
	}

	/** Adds the fragment and lets it ask for the weather; its reply waits for idle(). */
	private static OpenWeatherFragment add(SherlockFragmentActivity host, double lat, double lng) {
		OpenWeatherFragment f = new OpenWeatherFragment();
		Bundle args = new Bundle();
		args.putDouble("lat", lat);
		args.putDouble("lng", lng);
		args.putString("userAgent", "HXRCongregation/1.0 (Android)");
		f.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Executing pending transactions now creates the fragment's view and starts its request
		// before add() returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String moreInfo(View v) {
		v.findViewById(R.id.moreInfo).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheCurrentWeather() throws Exception {
		// Portsmouth: World Weather code 116, that is OpenWeatherMap 802, between 2 and 8 C today
		View v = show(43.0718, -70.7626);
		// The temperature reads as "<n> F"; 2 to 8 C is 35.6 to 46.4 F, so a rounded value lies in
		// 36 to 46.
		int f = Integer.parseInt(text(v, R.id.temp).replace(" F", ""));
		assertTrue(f + " F", f >= 36 && f <= 46);
		assertEquals("scattered clouds", text(v, R.id.description));
		// The icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.weather_partly_cloudy, shadowOf(((ImageView) v.findViewById(R.id.statusImg)).getDrawable()).getCreatedFromResId());
		String info = moreInfo(v);
		// (?s) lets the pattern span the toast's newlines; the cloud figure may show as 40 or
		// 40.0.
		assertTrue(info, info.matches("(?s)Sunrise: \\d\\d:\\d\\d:\\d\\d [AP]M\nSunset: \\d\\d:\\d\\d:\\d\\d [AP]M\n\nWind from the W: 9 mph \n\nClouds: 40(\\.0)?%\n"));
		// Away from UTC the time of the reply shows as local time, moved by the zone's offset once
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			SimpleDateFormat clock = new SimpleDateFormat("hh:mm:ss a");
			// Formatting and reparsing keeps only the time of day, so before and at are both times
			// on the same epoch day.
			long before = clock.parse(clock.format(new Date())).getTime();
			String shown = text(show(43.0718, -70.7626), R.id.lastUpdatedAt);
			// The last 11 characters are the "hh:mm:ss a" time, for example 07:15:02 PM.
			long at = clock.parse(shown.substring(shown.length() - 11)).getTime();
			// floorMod over one day absorbs a wrap past midnight; an offset applied twice would
			// put the shown time hours away, far beyond the one-minute window.
			assertTrue(shown, Math.floorMod(at - before, 86400000L) < 60000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aReplyAfterTheScreenIsGoneIsDropped() {
		ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		add(host.get(), 43.0718, -70.7626);
		// The host is destroyed before idle() delivers the reply; the test passes only if that
		// delivery throws nothing.
		host.pause().stop().destroy();
		idle();
	}

	@Test
	public void moreInfoNeedsWeatherAndShowsGustsOnlyWhenReported() {
		// Far from every known place: the server answers 404 and the placeholders stay
		View nowhere = show(0, 0);
		assertEquals("?", text(nowhere, R.id.description));
		// Without weather data the more-info button shows the gettingWeather text instead of
		// details.
		assertEquals(app().getString(R.string.gettingWeather), moreInfo(nowhere));
		assertFalse(moreInfo(show(43.0718, -70.7626)).contains("gusts"));
		// Burlington: 12 mph wind, so the server adds gusts
		assertTrue(moreInfo(show(44.4759, -73.2121)).contains("(gusts to 19 mph)"));
		setNetwork(false);
		// Offline, the temperature keeps its "?" placeholder.
		assertEquals("?", text(show(43.0718, -70.7626), R.id.temp));
	}
}
