/*
 * Exercises the network library's controller against a stub server: feed downloads stored in the
 * content provider, raw page content, media file downloads, XML-RPC posts, two weather services,
 * geocoding and connectivity checks. Each test starts asynchronous work through the controller
 * singleton, runs it with idle(), then reads what the shared Rec object last received and which
 * rows reached the provider. Rec adds every callback's name to calls but keeps only the latest
 * value of each result field, so tests check order and count through calls and the outcome through
 * the fields. setNetwork(false) turns off connectivity, and requests refused for that reason never
 * reach a callback.
 */
package app.torlenix.netlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Pair;

import app.torlenix.AppTestCase;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.controllers.NetLibController.FeedFormat;
import app.torlenix.netlib.models.MediaInterface;
import app.torlenix.netlib.models.OpenWeatherData;
import app.torlenix.netlib.models.WorldWeatherData;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.GeocodeListener;
import app.torlenix.netlib.tasks.OpenWeatherInterface;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.netlib.tasks.WorldWeatherInterface;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.stubs.StubServer;
import app.torlenix.utils.models.WordpressPost;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetLibControllerTest extends AppTestCase {
	private static final String SITE = "http://www.hxr-church.example";
	private static final String UA = "HXR test";
	/**
	 * JUnit creates a new test instance per test method, so each test starts with a fresh Rec
	 * whose calls list is empty.
	 */
	private final Rec rec = new Rec();

	/** The library's caller: records what each callback last got. */
	private static class Rec implements DownloadInterface, UrlContentInterface, XmlRpcResultInterface,
			OpenWeatherInterface, WorldWeatherInterface, GeocodeListener, MediaInterface {
		/**
		 * One entry per callback, in arrival order: the feed name, URL or RPC name, or a fixed tag
		 * for weather and geocoding; tests index into it to tell which request a later assertion
		 * concerns.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * Null until a callback with a result arrives; download, weather and geocode callbacks all
		 * write it, so it holds only the most recent result.
		 */
		Boolean ok;
		/**
		 * The starting value of -1 differs from any item count a feed callback can report,
		 * including 0.
		 */
		int count = -1, status;
		String content;
		XmlRpcResponseObject rpc;
		OpenWeatherData weather;
		WorldWeatherData world;
		List<Address> addresses;

		/**
		 * Progress updates are ignored; only final callbacks are recorded.
		 */
		public void onDownloadProgressUpdate(double percent) {}
		public void onUrlContentProgressUpdate(double percent) {}
		public void onDoneDownloadingFeed(String feedName, Boolean result, int itemSaved) {
			calls.add(feedName); ok = result; count = itemSaved;
		}
		public void onDoneDownloading(String url, Boolean result) { calls.add(url); ok = result; }
		public void onDoneDownloadingUrlContent(String url, String c) { calls.add(url); content = c; }
		public void onRpcDone(String name, int statusCode, XmlRpcResponseObject r) { calls.add(name); status = statusCode; rpc = r; }
		public void onWeatherReceived(OpenWeatherData w, Boolean success) { calls.add("open"); weather = w; ok = success; }
		public void onWeatherReceived(WorldWeatherData w, Boolean success) { calls.add("world"); world = w; ok = success; }
		public void onGeocoded(List<Address> a, boolean success) { calls.add("geo"); addresses = a; ok = success; }
		/**
		 * These name the media table's columns: mediaFile() below reads "filename" as the stored
		 * path and looks rows up by "link".
		 */
		public String getFileField() { return "filename"; }
		public String uniqueField() { return "link"; }
	}

	private static NetLibController lib() {
		return NetLibController.getInstance(app());
	}

	private static Uri feedUri() {
		return ProviderManager.get().getItemsUri();
	}

	/** The feed's rows as "link pubDate", newest first. */
	private static List<String> rows(String feed) {
		List<String> rows = new ArrayList<>();
		// A null sort order leaves row order to the provider; the expected lists below run newest
		// first.
		try (Cursor c = app().getContentResolver().query(feedUri(), new String[] { "link", "pubDate" }, "feedname=?",
				new String[] { feed }, null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + " " + c.getString(1));
		}
		return rows;
	}

	private static long ms(String instant) {
		// Converts an ISO-8601 instant such as 2026-12-06T10:00:00Z to epoch milliseconds, the
		// form pubDate is compared in.
		return Instant.parse(instant).toEpochMilli();
	}

	private static byte[] data(String path) throws Exception {
		// Reads fixture bytes from the directory named by the stubs.data system property; the
		// files under site/ are compared byte for byte with what the library fetched.
		return Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), path));
	}

	@Test
	public void feedsFromUrl() {
		// Three overloads are used: with a format and a trailing null, with a format, and with no
		// FeedFormat at all; the last still yields three rows from an Atom feed.
		assertTrue(lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec, null));
		lib().getFeedItems("calendar", SITE + "/feeds/calendar.atom", FeedFormat.ATOM, UA, rec);
		lib().getFeedItems("audio", SITE + "/feeds/audio.atom", UA, rec);
		// Nothing is delivered until idle() runs the queued work.
		idle();
		assertEquals(List.of("news", "calendar", "audio"), rec.calls);
		assertEquals(List.of(SITE + "/news/coat-drive.html " + ms("2026-12-06T10:00:00Z"),
				SITE + "/news/members-class.html " + ms("2026-11-29T10:00:00Z"),
				SITE + "/news/potluck.html " + ms("2026-11-22T10:00:00Z")), rows("news"));
		assertEquals(SITE + "/calendar/carols " + ms("2026-12-19T18:00:00Z"), rows("calendar").get(0));
		assertEquals(3, rows("calendar").size());
		assertEquals(SITE + "/media/sermon1.mp3 " + ms("2026-12-06T11:00:00Z"), rows("audio").get(0));
		assertEquals(3, rows("audio").size());
		// ok and count come from the last callback, the audio feed.
		assertTrue(rec.ok);
		assertEquals(3, rec.count);
	}

	@Test
	public void feedDatesUnderAnotherLocale() {
		Locale locale = Locale.getDefault();
		// The default locale is restored in finally right after the request is queued, even if the
		// call throws.
		Locale.setDefault(Locale.GERMANY);
		try {
			lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec);
		} finally {
			Locale.setDefault(locale);
		}
		idle();
		assertEquals(SITE + "/news/coat-drive.html " + ms("2026-12-06T10:00:00Z"), rows("news").get(0));
	}

	@Test
	public void feedDatabaseOfVersion2IsUpgraded() {
		// Creates the database file with a version 2 table before the provider opens it, so the
		// provider's upgrade path runs on that table.
		SQLiteDatabase db = app().openOrCreateDatabase("feed.database", 0, null);
		db.execSQL("CREATE TABLE feed (_id INTEGER PRIMARY KEY, feedname INT, link VARCHAR, pubDate DATETIME)");
		db.setVersion(2);
		db.close();
		// Selecting mediaId, enclosure and extra10 succeeds only if the upgrade added those
		// columns; the old table had no rows, so the count is 0.
		try (Cursor c = app().getContentResolver().query(feedUri(), new String[] { "mediaId", "enclosure", "extra10" },
				null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void feedRefreshAndFaults() {
		lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec);
		// Two identical requests are queued before either runs.
		lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec);
		idle();
		// The second download parses three items again but stores none of them twice.
		assertEquals(3, rec.count);
		assertEquals(3, rows("news").size());

		lib().getFeedItems("gone", SITE + "/feeds/missing.rss", FeedFormat.RSS, UA, rec);
		idle();
		// Index 2 because the two news callbacks came first.
		assertEquals("gone", rec.calls.get(2));
		assertFalse(rec.ok);
		// An unreachable host is reported through the same callback as a failure.
		lib().getFeedItems("nohost", "http://nowhere.example/feed.rss", FeedFormat.ATOM, UA, rec);
		idle();
		assertFalse(rec.ok);

		// A feed that does not parse stores nothing, yet the task reports success with no items.
		lib().getFeedItems("broken", new ByteArrayInputStream("<rss><channel><item><title>x</item></channel></rss>".getBytes()), rec);
		idle();
		// Index 4 follows news, news, gone and nohost.
		assertEquals("broken", rec.calls.get(4));
		assertTrue(rec.ok);
		assertEquals(0, rec.count);
		assertEquals(List.of(), rows("broken"));

		setNetwork(false);
		// With no network the call returns false at once and queues nothing, so calls stays at
		// five after idle().
		assertFalse(lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec));
		idle();
		assertEquals(5, rec.calls.size());
	}

	@Test
	public void feedFromStream() throws Exception {
		setNetwork(false);
		// The stream overload needs no network; the fixture file gives the same three sermon items
		// as the URL feeds.
		assertTrue(lib().getFeedItems("sermons", new FileInputStream(
				new File(System.getProperty("stubs.data"), "site/feeds/sermons.rss")), rec));
		idle();
		assertEquals(List.of("sermons"), rec.calls);
		assertTrue(rec.ok);
		assertEquals(3, rec.count);
		assertEquals(SITE + "/media/sermon1.mp3 " + ms("2026-12-06T11:00:00Z"), rows("sermons").get(0));
		assertEquals(3, rows("sermons").size());
	}

	@Test
	public void urlContent() throws Exception {
		assertTrue(lib().getUrlContent(SITE + "/pages/about.html", UA, rec));
		idle();
		assertEquals(List.of(SITE + "/pages/about.html"), rec.calls);
		assertEquals(new String(data("site/pages/about.html"), "UTF-8"), rec.content);

		lib().getUrlContent(SITE + "/pages/missing.html", UA, rec);
		idle();
		assertEquals(SITE + "/pages/missing.html", rec.calls.get(1));
		// A page that cannot be fetched is reported as an empty string.
		assertEquals("", rec.content);
	}

	/**
	 * Returns the stored path for a link, or null when no row exists; the assertion requires at
	 * most one row per link, so repeated downloads must not add rows.
	 */
	private String mediaFile(String url) {
		try (Cursor c = app().getContentResolver().query(ProviderManager.get().getMediaItemsUri(),
				new String[] { "filename" }, "link=?", new String[] { url }, null)) {
			assertTrue(c.getCount() <= 1);
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void mediaFile() throws Exception {
		String url = SITE + "/media/sermon1.mp3";
		// rec serves as both the download callback and the media description.
		assertTrue(lib().getMediaFile(url, rec, rec));
		idle();
		assertEquals(List.of(url), rec.calls);
		assertTrue(rec.ok);
		// The row's filename points at a file holding exactly the fixture's bytes.
		File file = new File(mediaFile(url));
		assertArrayEquals(data("site/media/sermon1.mp3"), Files.readAllBytes(file.toPath()));

		// The second call finds the file and leaves it as it is.
		Files.write(file.toPath(), "kept".getBytes());
		lib().getMediaFile(url, rec, rec);
		idle();
		assertTrue(rec.ok);
		// The file still reads "kept", so the second call did not download over it.
		assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void mediaFileRecordRules() throws Exception {
		String url = SITE + "/media/video1.mp4";
		lib().getMediaFile(url, rec, rec);
		idle();
		// A row whose file is gone is fetched again and its row updated, not doubled.
		File file = new File(mediaFile(url));
		// Only the file is removed; its row stays.
		assertTrue(file.delete());
		lib().getMediaFile(url, rec, rec);
		idle();
		assertTrue(rec.ok);
		// The same path is reused for the refetched file.
		assertEquals(file.getPath(), mediaFile(url));
		assertArrayEquals(data("site/media/video1.mp4"), Files.readAllBytes(file.toPath()));

		String missing = SITE + "/media/missing.mp3";
		lib().getMediaFile(missing, rec, rec);
		idle();
		// Index 2 after the two video1 callbacks; a failed download leaves no row.
		assertEquals(missing, rec.calls.get(2));
		assertFalse(rec.ok);
		assertNull(mediaFile(missing));
	}

	@Test
	public void xmlRpcPost() {
		WordpressPost post = new WordpressPost(SITE + "/xmlrpc.php", "editor", "psalm23");
		// The ampersand in the title must survive encoding into the request and back out of the
		// stub server unchanged.
		post.addParam(WordpressPost.TITLE, "string", "Carols & cocoa");
		lib().runXmlRpc("newPost", UA, post, rec);
		idle();
		assertEquals(List.of("newPost"), rec.calls);
		assertEquals(200, rec.status);
		assertFalse(rec.rpc.fault);
		// The stub server's last stored post is this one; the response's first param carries its
		// post_id.
		Map<String, Object> stored = StubServer.posts().get(StubServer.posts().size() - 1);
		assertEquals("Carols & cocoa", stored.get("post_title"));
		assertEquals(stored.get("post_id"), rec.rpc.params.get(0).value);
	}

	@Test
	public void xmlRpcFaults() {
		WordpressPost post = new WordpressPost(SITE + "/xmlrpc.php", "editor", "wrong");
		post.addParam(WordpressPost.TITLE, "string", "Hello");
		lib().runXmlRpc("bad password", UA, post, rec);
		idle();
		// A wrong password still gives HTTP 200; the failure is in the response body as a fault
		// with faultString and faultCode, the code read as the string "403".
		assertEquals(200, rec.status);
		assertTrue(rec.rpc.fault);
		assertEquals("Incorrect username or password.", rec.rpc.findValue("faultString").value);
		assertEquals("403", rec.rpc.findValue("faultCode").value);

		// An HTTP error without a readable body gives its status and no response.
		lib().runXmlRpc("no host", UA, new WordpressPost("http://nowhere.example/xmlrpc.php", "editor", "psalm23"), rec);
		idle();
		assertEquals("no host", rec.calls.get(1));
		assertEquals(502, rec.status);
		assertNull(rec.rpc);

		setNetwork(false);
		lib().runXmlRpc("offline", UA, post, rec);
		idle();
		// Offline, no callback arrives, so calls still holds only the first two.
		assertEquals(2, rec.calls.size());
	}

	@Test
	public void weather() {
		// The Pair holds latitude then longitude.
		lib().getWeather(new Pair<>(43.0718, -70.7626), UA, rec);
		idle();
		assertTrue(rec.ok);
		assertEquals("scattered clouds", rec.weather.description);
		assertEquals(802, rec.weather.code);
		assertEquals(71, rec.weather.humidity, 0);
		assertEquals(1016, rec.weather.pressure, 0);
		// No gust is reported for this place, and the field reads NaN.
		assertTrue(rec.weather.wind_gust.isNaN());

		// Arguments are the place, the number of days as a string, and the key.
		lib().getWorldWeather("Portsmouth,NH", "5", "hxr-demo-key", UA, rec);
		idle();
		assertTrue(rec.ok);
		List<WorldWeatherData.Condition> days = rec.world.getConditions();
		assertEquals(5, days.size());
		// The first day's date is today, so the stub server's forecast dates follow the current
		// date.
		assertEquals(LocalDate.now().toString(), days.get(0).date);
		assertEquals("116", days.get(0).weatherCode);
		assertEquals("296", days.get(2).weatherCode);
		assertEquals("250", days.get(0).winddirDegree);
		assertEquals(List.of("open", "world"), rec.calls);
	}

	@Test
	public void weatherFaults() {
		// At 0,0 the request fails and the callback gets null data with success false.
		lib().getWeather(new Pair<>(0.0, 0.0), UA, rec);
		idle();
		assertFalse(rec.ok);
		assertNull(rec.weather);
		lib().getWorldWeather("Portsmouth,NH", "5", "bad-key", UA, rec);
		idle();
		assertFalse(rec.ok);
		assertNull(rec.world);
		// An unknown place fails as well; every failure still produces a "world" callback.
		lib().getWorldWeather("Atlantis", "5", "hxr-demo-key", UA, rec);
		idle();
		assertFalse(rec.ok);
		assertEquals(List.of("open", "world", "world"), rec.calls);
	}

	@Test
	public void geocode() {
		lib().getAddressLocation("120 Harbor Way, Portsmouth, NH 03801", rec);
		idle();
		// The device's geocoder (Robolectric's) knows no places; its empty answer is passed on.
		assertEquals(List.of("geo"), rec.calls);
		assertEquals(List.of(), rec.addresses);
		assertFalse(rec.ok);
	}

	@Test
	public void networkChecks() {
		// The test environment's default connection is mobile, so only TYPE_MOBILE reports
		// available.
		assertTrue(lib().isNetworkAvailable());
		assertTrue(lib().isNetworkTypeAvailable(ConnectivityManager.TYPE_MOBILE));
		assertFalse(lib().isNetworkTypeAvailable(ConnectivityManager.TYPE_WIFI));
		assertFalse(lib().isNetworkTypeAvailable(ConnectivityManager.TYPE_WIMAX));
		// The provider is empty until a feed has been stored.
		assertTrue(lib().isItemListEmpty(feedUri()));
		lib().getFeedItems("news", SITE + "/feeds/news.rss", FeedFormat.RSS, UA, rec);
		idle();
		assertFalse(lib().isItemListEmpty(feedUri()));
		setNetwork(false);
		assertFalse(lib().isNetworkAvailable());
	}
}
