/*
 * Covers SpawnActivity, which shows one fragment chosen by the FragmentInfo in its "info" extra,
 * and MainActivity when its tabs are shown in a navigation drawer. Spawned screens are reached
 * either by clicking a Ministries button and building SpawnActivity from the intent that click
 * started, or by building it straight from a tab type and URL. Drawer tests first put a
 * configuration with standard navigation mode in place through TabScreensTest.use, then click
 * drawer rows and read the fragment in R.id.main_content. Each step calls idle() so downloads and
 * fragment transactions finish before the checks.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.torlenix.AppTestCase;
import app.torlenix.coc.hxr.HXRCongregation;
import app.torlenix.congregation.adapters.DrawerEntry;
import app.torlenix.congregation.controllers.CongregationInterface.TabType;
import app.torlenix.congregation.controllers.FragmentInfo;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.EmailListFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.utils.WordPressFragment;
import app.torlenix.utils.WorldWeatherFragment;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SpawnAndDrawerTest extends AppTestCase {
	private static final String SITE = "http://www.hxr-church.example";

	private static View row(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh view of the position, with no view to recycle, so a row can
		// be read or clicked without relying on the list's own child views.
		return list.getAdapter().getView(position, null, list);
	}

	private static Fragment content(android.support.v4.app.FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static SpawnActivity spawn(Intent i) {
		SpawnActivity s = Robolectric.buildActivity(SpawnActivity.class, i).setup().get();
		// idle() lets the fragment's download and any pending transaction finish before the caller
		// looks at the content.
		idle();
		return s;
	}

	private static SpawnActivity spawn(TabType type, String url) {
		Bundle b = new Bundle();
		b.putString("url", url);
		// The URL travels in the fragment's arguments under "url", which is where the spawned
		// fragment finds the page or feed to show.
		return spawn(new Intent(app(), SpawnActivity.class).putExtra("info", new FragmentInfo(type, b, null)));
	}

	/** The Ministries tab's buttons. */
	private static ViewGroup buttons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 8 is the Ministries tab; selecting it and idling creates its fragment under that
		// tag, and its banner must come from the buttons_banner drawable.
		main.getSupportActionBar().getTabAt(8).select();
		idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("Ministries").getView();
		ImageView banner = (ImageView) tab.findViewById(R.id.genImage);
		assertEquals(R.drawable.buttons_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
		return (ViewGroup) tab.findViewById(R.id.genGridLayout);
	}

	@Test
	public void buttonsTabOpensOnePageALeader() {
		ViewGroup buttons = buttons();
		assertEquals(2, buttons.getChildCount());
		assertEquals("Leadership", ((TextView) buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(0).performClick();
		// The first button, Leadership, started a SpawnActivity; building it from that intent
		// shows a pager with one page a leader.
		SpawnActivity spawn = spawn(nextStarted());
		ViewPager pager = (ViewPager) content(spawn).getView().findViewById(R.id.pager);
		String[][] leaders = { { "Elias Marrow", "elias.marrow@hxr-church.example" }, { "Nathan Ridley", "nathan.ridley@hxr-church.example" },
				{ "Samuel Ost", "samuel.ost@hxr-church.example" } };
		assertEquals(leaders.length, pager.getAdapter().getCount());
		for (int i = 0; i < leaders.length; i++) {
			// Moving without smooth scrolling lets idle() create the page's fragment at once.
			pager.setCurrentItem(i, false);
			idle();
			// Pager pages are found by the tag the support FragmentPagerAdapter gives them:
			// android:switcher, the pager id and the position.
			View page = spawn.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
			assertEquals(leaders[i][0], ((TextView) page.findViewById(app.torlenix.coc.hxr.R.id.leaderName)).getText().toString());
			ImageView photo = (ImageView) page.findViewById(app.torlenix.coc.hxr.R.id.leader);
			assertEquals(R.drawable.leader_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
			page.findViewById(app.torlenix.coc.hxr.R.id.email).performClick();
			// The mail button wraps its ACTION_SEND in a chooser, so the leader's address is read
			// from the inner intent.
			Intent chooser = nextStarted();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(leaders[i][1], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
	}

	@Test
	public void emailListButtonWritesAboutTheEntry() {
		ViewGroup buttons = buttons();
		buttons.getChildAt(1).performClick();
		EmailListFragment list = (EmailListFragment) content(spawn(nextStarted()));
		ListView entries = list.getListView();
		assertEquals(6, entries.getCount());
		// Clicking position 2 of the six entries mails the office with a subject of About followed
		// by that entry's title.
		entries.performItemClick(row(entries, 2), 2, 2);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("office@hxr-church.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("About Youth Group", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void spawnedPagerAndListSurviveRotation() {
		ViewGroup buttons = buttons();
		for (int b = 0; b < 2; b++) {
			buttons.getChildAt(b).performClick();
			ActivityController<SpawnActivity> c = Robolectric.buildActivity(SpawnActivity.class, nextStarted()).setup();
			// recreate() runs the activity through a configuration change, destroying and
			// rebuilding it from its saved state.
			c.recreate();
			idle();
			// One fragment, with all its content
			assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.main_content)).getChildCount());
			View v = content(c.get()).getView();
			if (b == 0) {
				ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
				assertEquals(3, pager.getAdapter().getCount());
				// The restored first page's fragment must hang under the new pager, not a leftover
				// one from before the rebuild.
				assertSame(pager, c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().getParent());
			} else
				assertEquals(6, ((AdapterView<?>) v.findViewById(android.R.id.list)).getCount());
		}
	}

	@Test
	public void spawnShowsEachKindOfContent() {
		// Each row holds a tab type, a path appended to the site, and the fragment class the spawn
		// must show; the weather type takes an empty path.
		Object[][] kinds = { { TabType.FEED_URL, "/feeds/media.atom", FeedFragment.class }, { TabType.AUDIO_FEED, "/feeds/audio.atom", FeedFragment.class },
				{ TabType.VIDEO_FEED, "/feeds/video.atom", FeedFragment.class }, { TabType.WEB_URL, "/pages/about.html", WebFragment.class },
				{ TabType.PDF, "/docs/bulletin.pdf", WebFragment.class }, { TabType.DIRECTORY_FEED, "/feeds/directory.atom", DirectoryFeedFragment.class },
				{ TabType.WEATHER, "", WorldWeatherFragment.class } };
		for (Object[] k : kinds) {
			Fragment f = content(spawn((TabType) k[0], SITE + k[1]));
			assertEquals(k[2], f.getClass());
			// Feed types must also have listed at least one item once idle() returned; the type in
			// the message names a failing row.
			if (k[2] == FeedFragment.class)
				assertTrue("" + k[0], ((AdapterView<?>) f.getView().findViewById(R.id.feedList)).getCount() > 0);
		}
		WebView pdf = (WebView) content(spawn(TabType.PDF, SITE + "/docs/bulletin.pdf")).getView().findViewById(R.id.webView);
		// A PDF is not loaded directly: the WebView gets an online viewer URL with the PDF's
		// address as a query parameter.
		assertTrue(shadowOf(pdf).getLastLoadedUrl().startsWith("https://drive.google.com/viewer?url="));
	}

	@Test
	public void spawnedWebPageOfflineShowsTheNoNetworkDialog() {
		setNetwork(false);
		Fragment web = content(spawn(TabType.WEB_URL, SITE + "/pages/about.html"));
		// Offline, the web fragment never loads its page and instead shows a dialog titled with
		// noNetworkTitle.
		assertNull(shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.noNetworkTitle), shadowOf(dialog).getTitle().toString());
	}

	/** MainActivity with the congregation's tabs in a navigation drawer. */
	private static MainActivity drawerMain() throws Exception {
		// Standard navigation mode is what makes MainActivity list its tabs in the left drawer
		// instead of action-bar tabs, as the tests below rely on.
		TabScreensTest.use(new HXRCongregation() {
			@Override
			public int getNavigationMode() {
				return ActionBar.NAVIGATION_MODE_STANDARD;
			}
		});
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void drawerListsHomeAndTheTabs() throws Exception {
		ListView drawer = (ListView) drawerMain().findViewById(R.id.left_drawer);
		// The Ministries (buttons) tab has no drawer entry
		String[] titles = { "Home", "News", "Sermons", "Videos", "Website", "Directory", "Bulletin", "Weather", "Blog" };
		int[] icons = { R.drawable.drawer_home, R.drawable.drawer_av, R.drawable.drawer_av, R.drawable.drawer_av, R.drawable.drawer_web,
				R.drawable.drawer_directory, R.drawable.drawer_document, R.drawable.drawer_weather, R.drawable.drawer_web };
		// Home comes first and the rest follow tab order; the three media feeds share one
		// audio-video icon and the website and blog share the web icon.
		assertEquals(titles.length, drawer.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals((int) icons[i], (int) ((DrawerEntry) drawer.getItemAtPosition(i)).icon);
			TextView shown = (TextView) row(drawer, i);
			assertEquals(titles[i], shown.getText().toString());
			// The icon must also be drawn as the row's left compound drawable, not only stored in
			// the DrawerEntry.
			assertNotNull(shown.getCompoundDrawables()[0]);
		}
	}

	@Test
	public void drawerEntryShowsItsFragment() throws Exception {
		MainActivity main = drawerMain();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Row 4 is Website: its WebFragment loads the about page and the action-bar subtitle names
		// the entry.
		drawer.performItemClick(row(drawer, 4), 4, 4);
		idle();
		Fragment web = content(main);
		assertEquals(WebFragment.class, web.getClass());
		assertEquals(SITE + "/pages/about.html", shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Website", main.getSupportActionBar().getSubtitle());
		drawer.performItemClick(row(drawer, 7), 7, 7);
		idle();
		Bundle args = content(main).getArguments();
		assertEquals(WorldWeatherFragment.class, content(main).getClass());
		// The weather entry hands WorldWeatherFragment its query, key and latitude as fragment
		// arguments.
		assertEquals("Portsmouth,NH", args.getString("query"));
		assertEquals("hxr-demo-key", args.getString("key"));
		assertEquals(43.0718, args.getDouble("lat"), 1e-9);
		drawer.performItemClick(row(drawer, 8), 8, 8);
		idle();
		// The blog entry points WordPressFragment at the site's XML-RPC endpoint.
		assertEquals(SITE + "/xmlrpc.php", ((WordPressFragment) content(main)).getArguments().getString("url"));
	}

	/** Runs the drawer's slide to its end, frame by frame (Robolectric draws no frames here). */
	private static void settle(DrawerLayout layout) {
		// Sixty steps of 16 ms advance the main looper's clock by 960 ms, and computeScroll after
		// each step moves the drawer on, so a slide shorter than that has reached its end before
		// the check.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
	}

	@Test
	public void drawerStartsOnHomeAndItsHomeButtonTogglesIt() throws Exception {
		MainActivity main = drawerMain();
		idle();
		// Without any drawer click the Home entry is shown: the subtitle reads Home and the home
		// layout with its news area is in place.
		assertEquals("Home", main.getSupportActionBar().getSubtitle());
		assertNotNull(content(main).getView().findViewById(R.id.mainNews));

		// The action bar's home button: the up indicator beside the icon, in a clickable frame
		ViewGroup home = (ViewGroup) main.getWindow().getDecorView().findViewById(android.R.id.home).getParent();
		// android.R.id.home is the icon; its parent frame also holds the up indicator at index 0,
		// and the grandparent is the clickable home button.
		View button = (View) home.getParent();
		assertTrue(button.isEnabled() && button.isClickable());
		ImageView up = (ImageView) home.getChildAt(0);
		assertEquals(View.VISIBLE, up.getVisibility());
		// The indicator is an InsetDrawable, so the ic_drawer image is checked on the drawable it
		// wraps.
		assertEquals(R.drawable.ic_drawer, shadowOf(((InsetDrawable) up.getDrawable()).getDrawable()).getCreatedFromResId());

		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View drawer = main.findViewById(R.id.left_drawer);
		// Each click on the home button toggles the drawer; settle() must run after it before the
		// open state is read.
		button.performClick();
		settle(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		button.performClick();
		settle(layout);
		assertFalse(layout.isDrawerOpen(drawer));
	}
}
