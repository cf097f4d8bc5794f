/*
 * Drives each of MainActivity's action-bar tabs under Robolectric and checks what the user sees
 * and which activities or intents each tap starts. tab() builds a fresh MainActivity, selects a
 * tab by index, idles the main looper so its download or transaction completes, and looks the
 * fragment up by its tag; the activity is kept in mMain for menu clicks and further tab switches.
 * Remote content comes from StubServer, whose recorded posts the blog tests read back, and use()
 * lets a test swap the static congregation configuration before the activity is built. Media
 * playback goes through ShadowMediaPlayer, with each data source registered before a tap.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.util.Pair;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.torlenix.AppTestCase;
import app.torlenix.coc.hxr.HXRCongregation;
import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.congregation.providers.MediaFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.stubs.StubServer;
import app.torlenix.utils.models.WorldWeatherIconData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TabScreensTest extends AppTestCase {
	private static final String SITE = "http://www.hxr-church.example";
	/**
	 * Set by the instance tab() helper and by tests that build the activity themselves; the static
	 * overload works on whatever activity it is given.
	 */
	private MainActivity mMain;

	/** Starts the app, selects the tab and lets its download finish. */
	private View tab(int index, String name) {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		return tab(mMain, index, name);
	}

	private static View tab(MainActivity main, int index, String name) {
		main.getSupportActionBar().getTabAt(index).select();
		idle();
		// Tabs are looked up by their title as fragment tag, which works only after idle() has run
		// the select transaction.
		return main.getSupportFragmentManager().findFragmentByTag(name).getView();
	}

	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return app().getString(id);
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	@Test
	public void feedTabListsItsFeed() {
		ListView list = tab(1, "News").findViewById(R.id.feedList);
		// Tab 1, News, shows its downloaded feed of three items; row views are built through row()
		// to read their titles.
		assertEquals(3, list.getCount());
		assertEquals("Sunday service, December 6", text(row(list, 0), R.id.itemTitle));
	}

	@Test
	public void tabsKeepTheirFragmentsAndListTheirWholeFeed() {
		tab(1, "News");
		Fragment news = mMain.getSupportFragmentManager().findFragmentByTag("News");
		GridView sermons = tab(mMain, 2, "Sermons").findViewById(R.id.feedList);
		// Switching tabs detaches the old fragment rather than removing it, so reselecting News
		// must bring back the same instance attached and detach Sermons in turn.
		assertTrue(news.isDetached());
		// Items the News feed holds too are listed all the same
		assertEquals(3, sermons.getCount());
		assertEquals(2, ((GridView) tab(mMain, 3, "Videos").findViewById(R.id.feedList)).getCount());
		tab(mMain, 1, "News");
		assertSame(news, mMain.getSupportFragmentManager().findFragmentByTag("News"));
		assertFalse(news.isDetached());
		assertTrue(mMain.getSupportFragmentManager().findFragmentByTag("Sermons").isDetached());
		// After the reattach its list still holds all three items.
		assertEquals(3, ((ListView) news.getView().findViewById(R.id.feedList)).getCount());
	}

	@Test
	public void audioTabPlaysTheStream() {
		String link = SITE + "/media/sermon1.mp3";
		// MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so prepare completes
		// at once; a source without registered info cannot be played, which row 1 relies on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new MediaInfo(1000, 0));
		// A lambda can only capture effectively final locals, so the shadow of the player the app
		// creates is passed out through a one-element array.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Calls in the wrong state fail, as on a device
		ShadowMediaPlayer.setCreateListener((p, shadow) -> (player[0] = shadow).setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		GridView grid = tab(2, "Sermons").findViewById(R.id.feedList);
		assertEquals(3, grid.getCount());
		// An item that cannot be played does not stop the next one
		row(grid, 1).performClick();
		View first = row(grid, 0);
		assertEquals("The Good Shepherd", text(first, R.id.itemTitle));
		// The description joins the speaker and the duration with a dash.
		assertEquals("Elias Marrow - 31:12", text(first, R.id.itemDesc));
		first.performClick();
		assertEquals(DataSource.toDataSource(link), player[0].getDataSource());
		// Tapping row 0 after the failed row 1 must leave the player holding the sermon link and
		// started.
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void audioPrefersTheDownloadedFileThenStreamsTheNext() {
		String file = "/sdcard/Download/sermon1.mp3", second = SITE + "/media/sermon2.mp3";
		ContentValues row = new ContentValues();
		row.put("link", SITE + "/media/sermon1.mp3");
		row.put("filename", file);
		// A row in the media provider pairs the item's link with a local file name; with it
		// present the player is given the file path instead of the link.
		app().getContentResolver().insert(CongregationProviderManager.get().getMediaContentUri(), row);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// This test keeps the default invalid-state behaviour, so only the sources and the final
		// state are checked.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		GridView grid = tab(2, "Sermons").findViewById(R.id.feedList);
		row(grid, 0).performClick();
		assertEquals(DataSource.toDataSource(file), player[0].getDataSource());
		ShadowMediaPlayer first = player[0];
		row(grid, 1).performClick();
		// The same player is stopped, reset and given the next item
		assertEquals(first, player[0]);
		assertEquals(DataSource.toDataSource(second), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void videoTabOpensVideoActivity() {
		GridView grid = tab(3, "Videos").findViewById(R.id.feedList);
		assertEquals(2, grid.getCount());
		row(grid, 0).performClick();
		// The tap started an intent for VideoActivity; building that activity from it shows the
		// item's media URL in its VideoView.
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, nextStarted()).setup().get();
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		assertEquals(SITE + "/media/video1.mp4", shadowOf(view).getVideoURIString());
	}

	private static void store(String feedName, String url) {
		// Downloads the feed through the network library and saves its items under the feed name
		// using the MediaFeed parser; the callbacks are ignored and idle() waits for the save.
		NetLibController.getInstance(app()).getFeedItems(feedName, url, null, new DownloadInterface() {
			public void onDownloadProgressUpdate(double percent) { }
			public void onDoneDownloadingFeed(String feedName, Boolean result, int itemSaved) { }
			public void onDoneDownloading(String url, Boolean result) { }
		}, new MediaFeed());
		idle();
	}

	private static ListView mediaItems(String feedName) {
		Intent i = new Intent(app(), MediaItemsActivity.class).putExtra("feedname", feedName);
		// MediaItemsActivity is told which saved feed to list by the feedname extra.
		return (ListView) Robolectric.buildActivity(MediaItemsActivity.class, i).setup().get().findViewById(R.id.feedList);
	}

	@Test
	public void mediaItemsActivityListsTheNamedFeed() {
		// The video adapter's mapping is registered for the Videos feed before store() saves it,
		// and the activity then picks the adapter by feed: VideoFeedItemAdapter for Videos,
		// AudioFeedItemAdapter for Sermons.
		Feed.setUserMapping("Videos", VideoFeedItemAdapter.getUserMapping());
		store("Videos", SITE + "/feeds/video.atom");
		store("Sermons", SITE + "/feeds/audio.atom");
		ListView videos = mediaItems("Videos");
		assertTrue(videos.getAdapter() instanceof VideoFeedItemAdapter);
		assertEquals(2, videos.getCount());
		// For videos the description shows the duration alone, in hours, minutes and seconds.
		assertEquals("1:12:30", text(row(videos, 0), R.id.itemDesc));
		ListView sermons = mediaItems("Sermons");
		assertTrue(sermons.getAdapter() instanceof AudioFeedItemAdapter);
		assertEquals(3, sermons.getCount());
	}

	@Test
	public void webTabLoadsItsPage() {
		WebView web = tab(4, "Website").findViewById(R.id.webView);
		assertEquals(SITE + "/pages/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pdfTabUsesTheViewerAndOpensExternally() throws Exception {
		String pdf = SITE + "/docs/bulletin.pdf";
		WebView web = tab(6, "Bulletin").findViewById(R.id.webView);
		// The PDF is shown through an online viewer, with the PDF's URL form-encoded in UTF-8 as
		// its url parameter.
		assertEquals("https://drive.google.com/viewer?url=" + URLEncoder.encode(pdf, "UTF-8"), shadowOf(web).getLastLoadedUrl());
		// Menu item 100 opens the PDF outside the app as an ACTION_VIEW with the PDF MIME type.
		shadowOf(mMain).clickMenuItem(100);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf, view.getDataString());
		assertEquals("application/pdf", view.getType());
		// With activity checking on, Robolectric throws when no activity resolves the intent, and
		// the app answers the second click with the cantShowLink toast.
		shadowOf(app()).checkActivities(true);
		shadowOf(mMain).clickMenuItem(100);
		assertEquals(string(R.string.cantShowLink), ShadowToast.getTextOfLatestToast());
	}

	/** Unlocks the directory tab with the password, returning its member list. */
	private ListView unlock(View tab, String password) {
		// The lock button opens a dialog whose view is the password EditText itself; the positive
		// button submits and idle() lets the member download finish.
		tab.findViewById(R.id.lockDirectory).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return tab.findViewById(R.id.feedList);
	}

	@Test
	public void directoryTabShowsMembersOnceUnlocked() {
		View tab = tab(5, "Directory");
		// Until unlocked the member list is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.feedList).getVisibility());
		ListView members = unlock(tab, "members");
		assertEquals(View.VISIBLE, members.getVisibility());
		assertEquals(3, members.getCount());
		row(members, 0).performClick();
		Intent entry = nextStarted();
		assertEquals(DirectoryEntryActivity.class.getName(), entry.getComponent().getClassName());
		// Tapping a member starts DirectoryEntryActivity with the member's display name in the
		// name extra.
		assertEquals("Abbott, Daniel and Ruth", entry.getStringExtra("name"));
	}

	@Test
	public void directoryLockRules() {
		View tab = tab(5, "Directory");
		Button lock = tab.findViewById(R.id.lockDirectory);
		ListView members = unlock(tab, "sheep");
		// A wrong password shows badUnlockPassword and leaves the list hidden.
		assertEquals(string(R.string.badUnlockPassword), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, members.getVisibility());
		unlock(tab, "members");
		// Once unlocked the button offers to lock; tapping it hides the list again without a
		// dialog and the label goes back to unlock.
		assertEquals(string(R.string.lock), lock.getText().toString());
		lock.performClick();
		assertEquals(View.GONE, members.getVisibility());
		assertEquals(string(R.string.unlock), lock.getText().toString());
		// A second download of the same members adds no rows
		members = unlock(tab(5, "Directory"), "members");
		assertEquals(3, members.getCount());
	}

	@Test
	public void directoryEntryShowsTheMembersValuesAndActs() {
		ListView members = unlock(tab(5, "Directory"), "members");
		row(members, 1).performClick();
		View carver = Robolectric.buildActivity(DirectoryEntryActivity.class, nextStarted()).setup().get().findViewById(android.R.id.content);
		// Member 1 has only a home phone: its button shows while the cell, SMS and children rows
		// are gone.
		assertEquals(View.VISIBLE, carver.findViewById(R.id.dirPhone).getVisibility());
		for (int id : new int[] { R.id.dirCell, R.id.dirCellSMS, R.id.dirHerCell, R.id.dirHerCellSMS, R.id.dirChildren })
			assertEquals(View.GONE, carver.findViewById(id).getVisibility());

		row(members, 0).performClick();
		DirectoryEntryActivity abbott = Robolectric.buildActivity(DirectoryEntryActivity.class, nextStarted()).setup().get();
		View v = abbott.findViewById(android.R.id.content);
		assertEquals("Children: Hannah, Joel", text(v, R.id.dirChildren));
		// Ids are kept as strings so one table holds id, expected action and data; each phone
		// button starts ACTION_CALL with a tel: URI and each SMS button ACTION_SENDTO with smsto:.
		String[][] actions = { { "" + R.id.dirPhone, Intent.ACTION_CALL, "tel:(603) 555-0141" },
				{ "" + R.id.dirCell, Intent.ACTION_CALL, "tel:(603) 555-0142" },
				{ "" + R.id.dirHerCell, Intent.ACTION_CALL, "tel:(603) 555-0143" },
				{ "" + R.id.dirCellSMS, Intent.ACTION_SENDTO, "smsto:(603) 555-0142" },
				{ "" + R.id.dirHerCellSMS, Intent.ACTION_SENDTO, "smsto:(603) 555-0143" } };
		for (String[] a : actions) {
			click(v, Integer.parseInt(a[0]));
			Intent i = nextStarted();
			assertEquals(a[1], i.getAction());
			assertEquals(a[2], i.getDataString());
		}
		click(v, R.id.dirAddress);
		// Before any geocoding result the address button only shows addrNotAvail and starts
		// nothing.
		assertEquals(string(R.string.addrNotAvail), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		Address place = new Address(Locale.US);
		place.setLatitude(43.07);
		place.setLongitude(-70.76);
		// onGeocoded is called directly with one Address; the next tap then passes the member's
		// address text and that place's latitude and longitude to DirectionsActivity.
		abbott.onGeocoded(List.of(place), true);
		click(v, R.id.dirAddress);
		Intent directions = nextStarted();
		assertEquals(DirectionsActivity.class.getName(), directions.getComponent().getClassName());
		assertEquals("14 Pleasant Street, Portsmouth, NH 03801", directions.getStringExtra("address"));
		assertEquals(43.07, directions.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-70.76, directions.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void weatherTabShowsFiveDays() throws Exception {
		// Away from UTC the time of the update shows as local time, moved by the zone's offset once
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// The default zone is changed for this test only and put back in the finally block, so
		// later tests keep the original zone.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			SimpleDateFormat clock = new SimpleDateFormat("hh:mm:ss a");
			long before = clock.parse(clock.format(new Date())).getTime();
			View tab = tab(7, "Weather");
			String updated = text(tab, R.id.lastUpdatedAt);
			// The last 11 characters of the label hold the time in the hh:mm:ss a pattern; parsed
			// without a date, both it and before fall on the same base day.
			long at = clock.parse(updated.substring(updated.length() - 11)).getTime();
			// floorMod keeps the gap within one day, so crossing midnight still counts: before
			// 23:59:30 and shown 00:00:10 give -86360000 ms, which floorMod turns into 40000 ms,
			// under the one-minute limit.
			assertTrue(updated, Math.floorMod(at - before, 86400000L) < 60000);
			int[] days = { R.id.weatherDay1, R.id.weatherDay2, R.id.weatherDay3, R.id.weatherDay4, R.id.weatherDay5 };
			int[] max = { R.id.weatherMax1, R.id.weatherMax2, R.id.weatherMax3, R.id.weatherMax4, R.id.weatherMax5 };
			int[] min = { R.id.weatherMin1, R.id.weatherMin2, R.id.weatherMin3, R.id.weatherMin4, R.id.weatherMin5 };
			// Portsmouth in the stand-in's places.txt: codes 116,113,296,122,326 and its temperatures
			int[] codes = { 116, 113, 296, 122, 326 }, maxF = { 46, 50, 54, 48, 52 }, minF = { 36, 30, 32, 34, 36 };
			for (int i = 0; i < 5; i++) {
				// Day i is today plus i days at local midnight, and its label must be the short
				// weekday name for that date.
				Date date = Date.from(LocalDate.now().plusDays(i).atStartOfDay(ZoneId.systemDefault()).toInstant());
				TextView day = tab.findViewById(days[i]);
				assertEquals(new SimpleDateFormat("E").format(date), day.getText().toString());
				assertEquals(maxF[i] + " F", text(tab, max[i]));
				assertEquals(minF[i] + " F", text(tab, min[i]));
				// The icon sits above the day label, index 1 of the compound drawables; its bitmap
				// was made from another bitmap, and that one's resource must be the first icon
				// WorldWeatherIconData gives for the day's code.
				BitmapDrawable icon = (BitmapDrawable) day.getCompoundDrawables()[1];
				int shown = shadowOf(shadowOf(icon.getBitmap()).getCreatedFromBitmap()).getCreatedFromResId();
				assertEquals((int) WorldWeatherIconData.getIcons(codes[i]).first, shown);
			}
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void weatherReplyAfterTheTabIsGoneIsDropped() {
		// The reply waits in the main looper while the fragment is removed
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		mMain.getSupportActionBar().getTabAt(7).select();
		// Only executePendingTransactions runs here, not idle(), so the fragment is gone before
		// the final idle() delivers its reply; the test passes when that delivery throws nothing.
		mMain.getSupportFragmentManager().executePendingTransactions();
		Fragment weather = mMain.getSupportFragmentManager().findFragmentByTag("Weather");
		mMain.getSupportFragmentManager().beginTransaction().remove(weather).commit();
		mMain.getSupportFragmentManager().executePendingTransactions();
		idle();
	}

	/** Puts the given configuration in place of the congregation's. */
	static void use(CongregationInterface congregation) throws Exception {
		// CongregationManager keeps the configuration in a static field, so the reflective set
		// uses null as the target and the change lasts for every activity built afterwards.
		Field f = CongregationManager.class.getDeclaredField("mCongregation");
		f.setAccessible(true);
		f.set(null, congregation);
	}

	@Test
	public void weatherKeepsItsPlaceholdersWhenRefused() throws Exception {
		// Two refused requests, a rejected key and an unknown place, must both leave the day and
		// maximum fields at their placeholder.
		for (final String[] query : new String[][] { { "Portsmouth,NH", "stolen-key" }, { "Atlantis", "hxr-demo-key" } }) {
			use(new HXRCongregation() {
				@Override
				public Pair<String, String> getWorldWeatherData() {
					return new Pair<String, String>(query[0], query[1]);
				}
			});
			View tab = tab(7, "Weather");
			assertEquals("?", text(tab, R.id.weatherDay1));
			assertEquals("?", text(tab, R.id.weatherMax1));
		}
	}

	@Test
	public void wordPressTabSendsDraftsAndPosts() {
		View tab = tab(9, "Blog");
		// Each pair names the post status expected and the button that should produce it, draft or
		// publish, with the id kept as a string.
		for (String[] s : new String[][] { { "draft", "" + R.id.wpDraft }, { "publish", "" + R.id.wpPost } }) {
			fill(tab, "Harvest supper " + s[0], "Bring a dish.", "editor", "psalm23");
			click(tab, Integer.parseInt(s[1]));
			assertEquals(string(R.string.wpUploadSuccess), ShadowToast.getTextOfLatestToast());
			List<Map<String, Object>> posts = StubServer.posts();
			// The newest entry StubServer recorded is the post just sent, and its status must
			// match the button.
			Map<String, Object> post = posts.get(posts.size() - 1);
			assertEquals("Harvest supper " + s[0], post.get("post_title"));
			assertEquals("Bring a dish.", post.get("post_content"));
			assertEquals(s[0], post.get("post_status"));
		}
	}

	private static void fill(View tab, String... values) {
		// Values fill title, content, user and password in that order; fewer than four values
		// would run past the array.
		int[] ids = { R.id.wpTitle, R.id.wpContent, R.id.wpUser, R.id.wpPassword };
		for (int i = 0; i < ids.length; i++)
			((EditText) tab.findViewById(ids[i])).setText(values[i]);
	}

	@Test
	public void wordPressRefusesWhatItCannotSend() {
		View tab = tab(9, "Blog");
		int sent = StubServer.posts().size();
		fill(tab, "Title", "Text", "editor", "psalm24");
		click(tab, R.id.wpPost);
		// A rejected login shows wpUploadFail with the server's message on a new line.
		assertEquals(string(R.string.wpUploadFail) + "\nIncorrect username or password.", ShadowToast.getTextOfLatestToast());
		// A title of one space counts as missing, like an empty content, and both give
		// wpNeedContent; a missing user or password gives wpNeedUserPass.
		String[][] forms = { { " ", "Text", "editor", "psalm23", "wpNeedContent" }, { "Title", "", "editor", "psalm23", "wpNeedContent" },
				{ "Title", "Text", "", "psalm23", "wpNeedUserPass" }, { "Title", "Text", "editor", "", "wpNeedUserPass" } };
		for (String[] f : forms) {
			fill(tab, f[0], f[1], f[2], f[3]);
			click(tab, R.id.wpDraft);
			int id = f[4].equals("wpNeedContent") ? R.string.wpNeedContent : R.string.wpNeedUserPass;
			assertEquals(string(id), ShadowToast.getTextOfLatestToast());
		}
		// The count of recorded posts is unchanged, so neither the rejected login nor the
		// incomplete forms stored anything.
		assertEquals(sent, StubServer.posts().size());
	}
}
