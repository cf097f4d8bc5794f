/*
 * Drives the app from its home screen with Robolectric: each test builds MainActivity, clicks a
 * button, reads the intent that click started and builds that activity to check what it shows
 * against StubServer's feeds, the configured congregation and the directions cache. Helpers wrap
 * click-and-idle, activity building, reading a list column and finding form fields; configure
 * swaps the congregation by reflection so a test can use its own settings.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.torlenix.AppTestCase;
import app.torlenix.coc.hxr.HXRCongregation;
import app.torlenix.congregation.controllers.CongregationFormField;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.fragments.DirectionsFragment;
import app.torlenix.netlib.controllers.NetLibController.FeedFormat;
import app.torlenix.netlib.providers.ProviderManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeScreenTest extends AppTestCase {

	/**
	 * setup runs create, start and resume; the idle afterwards lets tasks started there report.
	 */
	static MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Returns null when the click started no activity, which the toast checks rely on.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return nextStarted();
	}

	/**
	 * The intent is the one a click produced, so the new activity sees the extras the app passed.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Replaces the static congregation; AppTestCase's reset clears it again before the next test.
	 */
	static void configure(HXRCongregation c) throws Exception {
		Field f = CongregationManager.class.getDeclaredField("mCongregation");
		f.setAccessible(true);
		f.set(null, c);
	}

	/**
	 * The managed dialog the activity last asked for, built and shown as Activity.showDialog does:
	 * Robolectric's showDialog calls only onCreateDialog(int), and these activities build theirs
	 * in onCreateDialog(int, Bundle).
	 */
	static AlertDialog managedDialog(Activity a) {
		AlertDialog d = ReflectionHelpers.callInstanceMethod(a, "onCreateDialog",
				ClassParameter.from(int.class, shadowOf(a).getLastShownDialogId()), ClassParameter.from(Bundle.class, null));
		d.show();
		return d;
	}

	/**
	 * Builds each row through the adapter and reads one TextView, giving the visible texts in list
	 * order.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			out.add(((TextView) ad.getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * isShown needs the view and all its ancestors to be visible, so a hidden home page fails
	 * here.
	 */
	@Test
	public void startShowsTabsAndHomeButtons() {
		MainActivity a = start();
		ActionBar bar = a.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++)
			tabs.add(bar.getTabAt(i).getText().toString());
		assertEquals(Arrays.asList("Home", "News", "Sermons", "Videos", "Website", "Directory", "Bulletin",
				"Weather", "Ministries", "Blog"), tabs);
		assertEquals(0, bar.getSelectedNavigationIndex());
		for (int id : new int[] { R.id.mainNews, R.id.mainCalendar, R.id.mainSermons, R.id.mainServiceTimes,
				R.id.mainDirections, R.id.mainInvite, R.id.mainContact })
			assertTrue(a.findViewById(id).isShown());
	}

	/**
	 * News opens a feed list sorted newest first, downloads it again after its rows are deleted,
	 * and opens an item's text in a WebView.
	 */
	@Test
	public void newsListsItemsNewestFirstAndOpensTheirText() {
		Intent i = click(start(), R.id.mainNews);
		assertEquals(BaseItemActivity.class.getName(), i.getComponent().getClassName());
		BaseItemActivity feed = open(BaseItemActivity.class, i);
		ListView list = (ListView) feed.findViewById(R.id.feedList);
		assertEquals(Arrays.asList("Winter coat drive", "New members class", "Thanksgiving potluck"),
				column(list, R.id.itemTitle));
		assertTrue(column(list, R.id.itemDesc).get(0).startsWith("Dec 6, 2026"));

		// Refresh downloads the feed again
		app().getContentResolver().delete(CongregationManager.get().getFeedContentUri(), "feedname=?", new String[] { "news" });
		// Deleting the news rows first means the three items counted afterwards came from a fresh
		// download.
		shadowOf(feed).clickMenuItem(0);
		idle();
		assertEquals(3, list.getAdapter().getCount());

		// The refresh menu item must be usable again once the download is done.
		assertTrue(refreshItem(feed).isEnabled());

		// The item's text shows until its linked page arrives
		list.getAdapter().getView(1, null, list).performClick();
		// getLastLoadDataWithBaseURL shows what was loaded as data rather than by URL.
		ShadowWebView page = shadowOf((WebView) open(WebActivity.class, nextStarted()).findViewById(R.id.webView));
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<p>The class meets four Sunday evenings"));
	}

	private static MenuItem refreshItem(BaseItemActivity a) {
		return ReflectionHelpers.getField(a, "mRefreshItem");
	}

	/**
	 * Pressing the no-network dialog's negative button while offline leaves the list empty;
	 * refreshing shows the same dialog again, and pressing it once online loads the feed.
	 */
	@Test
	public void feedWithoutNetworkRetriesOnceTheNetworkIsBack() {
		Intent i = click(start(), R.id.mainCalendar);
		// Offline only after the click, before the feed activity is built.
		setNetwork(false);
		BaseItemActivity feed = open(BaseItemActivity.class, i);
		ListView list = (ListView) feed.findViewById(R.id.feedList);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.noNetworkMessage), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());

		shadowOf(feed).clickMenuItem(0);
		// The same dialog object shows again, so its button can be pressed a second time.
		assertTrue(d.isShowing());
		assertTrue(refreshItem(feed).isEnabled());
		setNetwork(true);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Atom items keep their content as the text
		assertEquals(Arrays.asList("Carol singing at the harbor", "Elders' meeting", "Youth night"), column(list, R.id.itemTitle));
		list.getAdapter().getView(2, null, list).performClick();
		// The third item's content extra is its Atom content text, read back from the started
		// intent.
		assertEquals("Games and a short devotional for grades 6 to 12.", nextStarted().getStringExtra("content"));

		// A refresh that fails leaves the item usable
		feed = open(BaseItemActivity.class, new Intent().putExtra("feedName", "none").putExtra("url", "http://www.hxr-church.example/feeds/none.rss"));
		shadowOf(feed).clickMenuItem(0);
		idle();
		assertTrue(refreshItem(feed).isEnabled());
	}

	/**
	 * Every feed URL empty and no service times: those buttons show a toast and start nothing, and
	 * an empty invite falls back to the default message.
	 */
	@Test
	public void emptyConfigurationGivesToastsAndDefaults() throws Exception {
		configure(new HXRCongregation() {
			@Override
			public Pair<String, FeedFormat> getFeedUrl(CongregationFeeds feed) {
				// An empty URL for every feed makes each feed button report that it has no feed.
				return new Pair<String, FeedFormat>("", null);
			}

			@Override
			public String getInvite() {
				return "";
			}

			@Override
			public String getServiceTimes() {
				return null;
			}
		});
		MainActivity a = start();
		// Each pair is a button id and the string its toast must show.
		int[][] toasts = { { R.id.mainNews, R.string.noNewsFeed }, { R.id.mainCalendar, R.string.noCalendarFeed },
				{ R.id.mainSermons, R.string.noSermonFeed }, { R.id.mainServiceTimes, R.string.noServiceTimes } };
		for (int[] t : toasts) {
			// null means the click started no activity.
			assertNull(click(a, t[0]));
			assertEquals(a.getString(t[1]), ShadowToast.getTextOfLatestToast());
		}
		// With an empty invite, the sent text is the app's default inviteMessage string.
		assertEquals(a.getString(R.string.inviteMessage), click(a, R.id.mainInvite).getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Compared against what the congregation returns, so the check holds for any configured
	 * invite.
	 */
	@Test
	public void inviteSendsTheConfiguredInvite() {
		Intent i = click(start(), R.id.mainInvite);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals(CongregationManager.get().getInvite(), i.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app().getString(R.string.inviteTitle), i.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void serviceTimesShowsTheConfiguredTimes() {
		click(start(), R.id.mainServiceTimes);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// getMessage returns a CharSequence, hence toString before comparing with the configured
		// text.
		assertEquals(CongregationManager.get().getServiceTimes(), shadowOf(d).getMessage().toString());
	}

	/**
	 * Depth-first walk of the view tree that collects views tagged with a CongregationFormField,
	 * so the fields come out in layout order.
	 */
	private static void formFields(View v, List<View> out) {
		if (v.getTag() instanceof CongregationFormField)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				formFields(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Picking the second form type opens its form and fills its four leading fields; sending turns
	 * every field into one line of name, equals sign and value, empty fields included.
	 */
	@Test
	public void contactFormIsSentAsNameValueLines() {
		click(start(), R.id.mainContact);
		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(CongregationManager.get().getFormTypes(), Arrays.asList((Object[]) pick.getItems()));
		// Index 1 picks the second entry in getFormTypes order.
		pick.clickOnItem(1);
		idle();
		Intent i = nextStarted();
		assertEquals("Visitor Card", i.getStringExtra("formType"));
		FormActivity form = open(FormActivity.class, i);
		List<View> f = new ArrayList<View>();
		// This form's field order is assumed: two text boxes, a spinner, then a checkbox, with the
		// comments field left empty.
		formFields(form.getWindow().getDecorView(), f);
		((EditText) f.get(0)).setText("Ruth Lane");
		((EditText) f.get(1)).setText("603-555-0199");
		((Spinner) f.get(2)).setSelection(1);
		((CheckBox) f.get(3)).setChecked(true);
		// Menu item 0 sends; the checked box becomes Yes and spinner position 1 becomes that
		// entry's label.
		shadowOf(form).clickMenuItem(0);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Name = Ruth Lane\nPhone = 603-555-0199\nHow did you hear of us? = Web site\n"
				+ "I would like a visit = Yes\nComments = \n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void locateAt(double lat, double lng) {
		// Feeds a fix to the best provider through the shadow LocationManager, so the app's
		// location listeners receive it; false lets a disabled provider be chosen too.
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location l = new Location(lm.getBestProvider(new Criteria(), false));
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * With a known location, Directions shows the destination marker and one route polyline, and
	 * the steps dialog lists two steps with km distances. The route request is cached, so a second
	 * visit offline draws the same route.
	 */
	@Test
	public void directionsPlotTheRouteAndListItsSteps() {
		locateAt(43.1979, -70.8737);
		Intent i = click(start(), R.id.mainDirections);
		assertEquals("120 Harbor Way, Portsmouth, NH 03801", i.getStringExtra("address"));
		DirectionsActivity a = open(DirectionsActivity.class, i);
		// The fragment sits in android.R.id.content, the activity's root container.
		GoogleMap map = ((DirectionsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
		assertEquals("120 Harbor Way, Portsmouth, NH 03801", map.getMarkers().get(0).getTitle());
		assertEquals(1, map.getPolylines().size());

		shadowOf(a).clickMenuItem(0);
		// Menu item 0 asked for the steps dialog; its list holds one row per route step.
		ListView steps = managedDialog(a).getListView();
		assertEquals(2, steps.getAdapter().getCount());
		View first = steps.getAdapter().getView(0, null, steps);
		assertEquals("Head south", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		// The distance is checked only by its km suffix.
		assertTrue(((TextView) first.findViewById(android.R.id.text2)).getText().toString().endsWith(" km"));

		// The route is kept: asked again offline, it comes from the directions cache
		Cursor cache = app().getContentResolver().query(ProviderManager.get().getSimpleCacheUri(), new String[] { "url" }, null, null, null);
		assertEquals(1, cache.getCount());
		cache.moveToFirst();
		// The cache key is the request URL, which starts with the simulated location as origin,
		// its comma URL-encoded.
		assertTrue(cache.getString(0).startsWith("https://maps.googleapis.com/maps/api/directions/json?origin=43.1979%2C-70.8737&"));
		cache.close();
		setNetwork(false);
		// Same intent while offline, so the polyline and steps can only come from the cache row.
		a = open(DirectionsActivity.class, i);
		map = ((DirectionsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
		assertEquals(1, map.getPolylines().size());
		shadowOf(a).clickMenuItem(0);
		assertEquals(2, managedDialog(a).getListView().getAdapter().getCount());
	}

	/**
	 * Without a location no route is asked for; with a destination that gets no route the marker
	 * appears without a polyline; in both cases the steps menu item shows the not-ready toast.
	 */
	@Test
	public void directionsAreNotReadyWithoutARoute() {
		// No known location: no route is asked for
		DirectionsActivity a = open(DirectionsActivity.class, click(start(), R.id.mainDirections));
		shadowOf(a).clickMenuItem(0);
		assertEquals(a.getString(R.string.directionsNotReady), ShadowToast.getTextOfLatestToast());

		// A place the directions service does not know: no route arrives
		locateAt(43.1979, -70.8737);
		// Clears the earlier toast so the next check sees only a new one.
		ShadowToast.reset();
		a = open(DirectionsActivity.class, new Intent().putExtra("address", "1 Nowhere Lane")
				.putExtra("lat", 43.0).putExtra("lng", -70.0));
		GoogleMap map = ((DirectionsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
		assertEquals("1 Nowhere Lane", map.getMarkers().get(0).getTitle());
		assertTrue(map.getPolylines().isEmpty());
		shadowOf(a).clickMenuItem(0);
		assertEquals(a.getString(R.string.directionsNotReady), ShadowToast.getTextOfLatestToast());
	}
}
