/*
 * Answers every question the app's shared screens ask about one congregation: which tabs to show
 * and where each tab's content lives, which feeds, phones, forms and dialogs exist, and what the
 * buttons tab and the leadership pager hold. The constructor fills the tab map once, and
 * getAvailableTabs and getTabContent only read it. Most URLs are built on the SITE constant, so
 * moving the site means changing that one value. The string names LEADERSHIP and EMAIL_LISTS tie
 * the buttons this class builds to the adapters it later returns by name.
 */
package app.torlenix.coc.hxr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;

import app.torlenix.coc.hxr.fragments.LeadershipFragment;
import app.torlenix.congregation.SpawnActivity;
import app.torlenix.congregation.controllers.CongregationButtonsTab;
import app.torlenix.congregation.controllers.CongregationFormField;
import app.torlenix.congregation.controllers.CongregationFormField.CongregationFieldTypes;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationQuickContact;
import app.torlenix.congregation.controllers.FragmentInfo;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.netlib.controllers.NetLibController.FeedFormat;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The configuration of Harbor Crossroads Church: its tabs, feeds, phones, forms, quick contact,
 * leaders and ministries, all served from its web site.
 */
public class HXRCongregation implements CongregationInterface {
	/**
	 * Prefix of every tab, feed, image and list URL below; it has no trailing slash, so each
	 * appended path starts with one.
	 */
	private static final String SITE = "http://www.hxr-church.example";
	private static final String NAME = "Harbor Crossroads Church";
	private static final String ADDRESS = "120 Harbor Way, Portsmouth, NH 03801";
	/**
	 * Paired with ADDRESS by getCongregationLocation; the coordinates are not derived from the
	 * address, so the two must change together.
	 */
	private static final LatLng LOCATION = new LatLng(43.0718, -70.7626);
	private static final String EMAIL = "office@hxr-church.example";
	/**
	 * One line per service; shown as is by the service times dialog and appended to getInvite.
	 */
	private static final String SERVICE_TIMES = "Sunday Bible Class: 9:30 AM\n"
			+ "Sunday Worship: 10:30 AM\nSunday Evening: 6:00 PM\nWednesday Bible Study: 7:00 PM";
	/** In PhoneType order: PRIMARY, PREACHER, ELDERS, FAX, TEXTING, OTHER */
	private static final String[] PHONES = { "603-555-0140", "603-555-0141", "603-555-0142",
			"603-555-0143", "603-555-0144", "603-555-0145" };
	/** Name, e-mail */
	private static final String[][] LEADERS = {
			{ "Elias Marrow", "elias.marrow@hxr-church.example" },
			{ "Nathan Ridley", "nathan.ridley@hxr-church.example" },
			{ "Samuel Ost", "samuel.ost@hxr-church.example" } };
	/**
	 * Shown in this order by the adapter getAdapterByName returns for EMAIL_LISTS; the tapped
	 * entry becomes the e-mail subject in EmailListFragment.
	 */
	private static final String[] MINISTRIES = { "Benevolence", "Children's Bible Class",
			"Youth Group", "Visitation", "Missions", "Building and Grounds" };
	/**
	 * These names travel as strings. LEADERSHIP is the tag of the leadership button's FragmentInfo
	 * and the name getFragmentPagerAdapterByName answers to. EMAIL_LISTS is both the tag and
	 * "list_name" of the e-mail list button and the name getAdapterByName answers to. Changing one
	 * side alone leaves the spawned screen with no adapter.
	 */
	private static final String LEADERSHIP = "leadership", EMAIL_LISTS = "ministries";

	/**
	 * Tab id -> (content, type). A LinkedHashMap keeps insertion order, so tabs come out in the
	 * order the constructor adds them; adding the same id twice replaces its content but keeps its
	 * first position.
	 */
	private final LinkedHashMap<Integer, Pair<String, TabType>> mTabs = new LinkedHashMap<Integer, Pair<String, TabType>>();

	/**
	 * The order of these calls is the order of the tabs returned by getAvailableTabs.
	 */
	public HXRCongregation() {
		addTab(R.string.tabNews, SITE + "/feeds/media.atom", TabType.FEED_URL);
		addTab(R.string.tabSermons, SITE + "/feeds/audio.atom", TabType.AUDIO_FEED);
		addTab(R.string.tabVideos, SITE + "/feeds/video.atom", TabType.VIDEO_FEED);
		addTab(R.string.tabWebsite, SITE + "/pages/about.html", TabType.WEB_URL);
		addTab(R.string.directory, SITE + "/feeds/directory.atom", TabType.DIRECTORY_FEED);
		addTab(R.string.tabBulletin, SITE + "/docs/bulletin.pdf", TabType.PDF);
		addTab(R.string.tabWeather, "", TabType.WEATHER);
		// The content of a BUTTONS tab is its own id, handed back to getViewsForButtonTab
		addTab(R.string.tabMinistries, String.valueOf(R.string.tabMinistries), TabType.BUTTONS);
		// The blog tab's content is an XML-RPC endpoint on the site, not a feed.
		addTab(R.string.tabBlog, SITE + "/xmlrpc.php", TabType.WORDPRESS);
	}

	/**
	 * Keyed by the tab's string resource id, which is also the tabId that getTabContent,
	 * getBasicCredentials and getViewsForButtonTab compare against.
	 */
	private void addTab(int tabId, String content, TabType type) {
		mTabs.put(tabId, new Pair<String, TabType>(content, type));
	}

	@Override
	public boolean hasFeature(CongregationFeatures feature) {
		// Only the weather feature is on; every other CongregationFeatures value answers false.
		return feature == CongregationFeatures.WEATHER;
	}

	@Override
	public String getInvite() {
		// Yields ADDRESS, a period and newline, then the multi-line SERVICE_TIMES.
		return "Come worship with us at " + NAME + ", " + ADDRESS + ".\n" + SERVICE_TIMES;
	}

	@Override
	public Pair<String, String> getBasicCredentials(Integer tabId) {
		// Only the directory tab is guarded; comparing an Integer with an int unboxes it, so the
		// null test has to come first.
		if (tabId != null && tabId == R.string.directory)
			return new Pair<String, String>("member", "members");
		return null;
	}

	@Override
	public String getServiceTimes() {
		return SERVICE_TIMES;
	}

	@Override
	public HashMap<String, String> getPushWooshValues() {
		// A new map on each call, so a caller that changes it affects no other caller.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("APP_ID", "HXR01-0C3A7");
		values.put("SENDER_ID", "480217639054");
		return values;
	}

	@Override
	public HashMap<String, String> getXtifyValues() {
		// null rather than an empty map, so a caller reading it must test for null first.
		return null;
	}

	@Override
	public int getNavigationMode() {
		return ActionBar.NAVIGATION_MODE_TABS;
	}

	@Override
	public ArrayList<Integer> getAvailableTabs() {
		// A copy of the keys in insertion order; changing the returned list leaves mTabs
		// untouched.
		return new ArrayList<Integer>(mTabs.keySet());
	}

	@Override
	public Pair<String, TabType> getTabContent(Integer tabId) {
		// null for an id the constructor never added.
		return mTabs.get(tabId);
	}

	@Override
	public BaseAdapter getAdapterByName(Context ctx, String name) {
		// Any name but EMAIL_LISTS, null included, gives null; calling equals on the constant
		// means a null name cannot throw.
		if (!EMAIL_LISTS.equals(name))
			return null;
		// Items are the MINISTRIES strings themselves, so getItem in EmailListFragment yields the
		// ministry's name.
		return new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, MINISTRIES);
	}

	@Override
	public FragmentPagerAdapter getFragmentPagerAdapterByName(FragmentManager fm, String name) {
		if (!LEADERSHIP.equals(name))
			return null;
		// The pager asks for pages only below getCount, so LEADERS[position] stays in range.
		return new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets the leader's name and e-mail plus one shared photo drawable; the
				// arguments are set on a fresh instance before the pager attaches it.
				Bundle args = new Bundle();
				args.putString("name", LEADERS[position][0]);
				args.putString("email", LEADERS[position][1]);
				args.putInt("drawable", R.drawable.leader_photo);
				LeadershipFragment f = new LeadershipFragment();
				f.setArguments(args);
				return f;
			}

			@Override
			public int getCount() {
				return LEADERS.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Page titles are the leaders' names, column 0 of LEADERS.
				return LEADERS[position][0];
			}
		};
	}

	@Override
	public Pair<String, LatLng> getCongregationLocation() {
		// The same address and coordinates used everywhere the congregation's place is needed; a
		// new Pair on each call.
		return new Pair<String, LatLng>(ADDRESS, LOCATION);
	}

	@Override
	public Pair<String, String> getWorldWeatherData() {
		// The first value is the place the weather is asked for, the second the service key.
		return new Pair<String, String>("Portsmouth,NH", "hxr-demo-key");
	}

	@Override
	public CongregationQuickContact getQuickContactDetails() {
		// A fresh object on each call. availableLists keeps insertion order, so the password
		// dialog's spinner lists Elders before Deacons, each mapped to a plain-text list URL on
		// the site.
		CongregationQuickContact contact = new CongregationQuickContact();
		contact.password = "shepherd";
		contact.email = EMAIL;
		contact.subject = NAME;
		contact.message = "A message from the " + NAME + " office.";
		contact.availableLists.put("Elders", SITE + "/lists/elders.txt");
		contact.availableLists.put("Deacons", SITE + "/lists/deacons.txt");
		return contact;
	}

	@Override
	public String getUserAgent() {
		return "HXRCongregation/1.0 (Android)";
	}

	@Override
	public String getImageUrl(String fileName, String container) {
		// Nothing is encoded or checked: container "staff" and fileName "a.jpg" give SITE +
		// "/images/staff/a.jpg".
		return SITE + "/images/" + container + "/" + fileName;
	}

	@Override
	public CongregationButtonsTab getViewsForButtonTab(Integer tabId, Context ctx) {
		// Only the ministries tab has buttons, and every other id gives null; the null test must
		// precede the unboxing comparison.
		if (tabId == null || tabId != R.string.tabMinistries)
			return null;
		CongregationButtonsTab tab = new CongregationButtonsTab();
		tab.mainDrawable = R.drawable.buttons_banner;
		// The pager needs no arguments, so the Bundle is empty; the LEADERSHIP tag alone later
		// selects the pager adapter.
		tab.buttons.add(makeSpawnButton(ctx, R.string.leadershipButton,
				new FragmentInfo(TabType.PAGER, new Bundle(), LEADERSHIP)));
		// These are the arguments EmailListFragment reads: "email" is the recipient, and
		// "list_name" lets a recreated fragment fetch its adapter again.
		Bundle lists = new Bundle();
		lists.putString("email", EMAIL);
		lists.putString("list_name", EMAIL_LISTS);
		tab.buttons.add(makeSpawnButton(ctx, R.string.emailListButton,
				new FragmentInfo(TabType.EMAIL_LIST, lists, EMAIL_LISTS)));
		return tab;
	}

	/**
	 * A button that opens SpawnActivity on the given content.
	 */
	private Button makeSpawnButton(final Context ctx, int title, final FragmentInfo info) {
		// Each click builds a new intent carrying the same FragmentInfo under the "info" key that
		// SpawnActivity reads, started from the context that built the button.
		Button button = new Button(ctx);
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx, SpawnActivity.class);
				i.putExtra("info", info);
				ctx.startActivity(i);
			}
		});
		return button;
	}

	@Override
	public Pair<String, FeedFormat> getFeedUrl(CongregationFeeds feed) {
		// Three feeds have URLs: NEWS and SERMON are RSS, CALENDAR is Atom. Any other value falls
		// to default, and a null feed throws NullPointerException at the switch.
		switch (feed) {
			case NEWS:
				return new Pair<String, FeedFormat>(SITE + "/feeds/news.rss", FeedFormat.RSS);
			case CALENDAR:
				return new Pair<String, FeedFormat>(SITE + "/feeds/calendar.atom", FeedFormat.ATOM);
			case SERMON:
				return new Pair<String, FeedFormat>(SITE + "/feeds/sermons.rss", FeedFormat.RSS);
			default:
				// This congregation has no such feed
				return new Pair<String, FeedFormat>("", null);
		}
	}

	@Override
	public String getYouthUrl() {
		return SITE + "/pages/youth.html";
	}

	@Override
	public Uri getMediaContentUri() {
		// Both content URIs come from the shared CongregationProviderManager, not from this class.
		return CongregationProviderManager.get().getMediaContentUri();
	}

	@Override
	public Uri getFeedContentUri() {
		return CongregationProviderManager.get().getFeedContentUri();
	}

	@Override
	public String getPhone(PhoneType phType) {
		// An ordinal of 6 or more throws ArrayIndexOutOfBoundsException.
		return PHONES[phType.ordinal()];
	}

	@Override
	public ArrayList<String> getFormTypes() {
		// getFormFields matches these exact strings, so renaming one here needs the same change
		// there; CongregationDialogFragment passes the chosen one to FormActivity as "formType".
		return new ArrayList<String>(Arrays.asList("Prayer Request", "Visitor Card"));
	}

	@Override
	public ArrayList<CongregationFormField> getFormFields(String formType) {
		ArrayList<CongregationFormField> fields = new ArrayList<CongregationFormField>();
		// name joins the text class with the person-name variation; text adds the multi-line flag
		// and is used for the TEXTAREA fields.
		int name = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
		int text = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		if ("Prayer Request".equals(formType)) {
			fields.add(field("Name", CongregationFieldTypes.TEXT, name, true));
			fields.add(field("E-mail", CongregationFieldTypes.TEXT,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false));
			fields.add(field("Request", CongregationFieldTypes.TEXTAREA, text, true));
			fields.add(field("Keep private", CongregationFieldTypes.CHECKBOX, 0, false));
			// RECEIVERS choices come in pairs of shown name and address, here two recipients:
			// Elders, and Office with EMAIL.
			fields.add(field("Send to", CongregationFieldTypes.RECEIVERS, 0, true,
					"Elders", "elders@hxr-church.example", "Office", EMAIL));
		} else if ("Visitor Card".equals(formType)) {
			fields.add(field("Name", CongregationFieldTypes.TEXT, name, true));
			fields.add(field("Phone", CongregationFieldTypes.TEXT, InputType.TYPE_CLASS_PHONE, false));
			// SELECT choices alternate shown text and stored value; for example, "Web site" is
			// stored as "web".
			fields.add(field("How did you hear of us?", CongregationFieldTypes.SELECT, 0, false,
					"A friend", "friend", "Web site", "web", "Passing by", "passing"));
			fields.add(field("I would like a visit", CongregationFieldTypes.CHECKBOX, 0, false));
			fields.add(field("Comments", CongregationFieldTypes.TEXTAREA, text, false));
		}
		return fields;
	}

	/**
	 * listPairs holds the shown name and the value of each choice, one after the other.
	 */
	private static CongregationFormField field(String fieldName, CongregationFieldTypes type,
			int inputType, boolean required, String... listPairs) {
		CongregationFormField f = new CongregationFormField(fieldName, type, inputType, required);
		// Walks the arguments two at a time. With an odd count, the last name has no value and is
		// dropped, so three strings add only the first pair. A repeated shown name replaces the
		// earlier value but keeps its first position.
		for (int i = 0; i + 1 < listPairs.length; i += 2)
			f.listValues.put(listPairs[i], listPairs[i + 1]);
		return f;
	}
}
