/*
 * Exercises push messages and the Quick Contact menu of MainActivity under Robolectric, plus the
 * crash-report setup. Pushes arrive as a broadcast carrying a JSON string, and each test reads
 * back the notifications the app posted through the NotificationManager shadow. Quick Contact
 * tests swap in a configuration through HomeScreenTest.configure before start(), click menu item
 * 1, answer the password form or the list picker, then read the mail intent nextStarted() returns.
 * Every step that downloads or posts work calls idle() before asserting, so the main looper has
 * run it.
 */
package app.torlenix.congregation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.torlenix.congregation.HomeScreenTest.configure;
import static app.torlenix.congregation.HomeScreenTest.managedDialog;
import static app.torlenix.congregation.HomeScreenTest.start;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import app.torlenix.AppTestCase;
import app.torlenix.coc.hxr.HXRCongregation;
import app.torlenix.congregation.controllers.CongregationQuickContact;

import com.actionbarsherlock.view.Menu;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

public class PushQuickContactTest extends AppTestCase {
	private static final String OFFICE = "office@hxr-church.example";
	private static final String ELDERS = "http://www.hxr-church.example/lists/elders.txt";

	/** The configuration with these quick-contact details (null: none). */
	private static void quickContact(final CongregationQuickContact q) throws Exception {
		configure(new HXRCongregation() {
			@Override
			public CongregationQuickContact getQuickContactDetails() {
				return q;
			}
		});
	}

	/**
	 * Starts from the congregation's own quick-contact details, so the office address, subject and
	 * body keep their values, then swaps in the password and rebuilds the lists from name and URL
	 * pairs.
	 */
	private static CongregationQuickContact details(String password, String... lists) {
		CongregationQuickContact q = new HXRCongregation().getQuickContactDetails();
		q.password = password;
		q.availableLists.clear();
		// Reads the arguments two at a time: four values give two lists, and an odd last value is
		// dropped because i + 1 must still be in range.
		for (int i = 0; i + 1 < lists.length; i += 2)
			q.availableLists.put(lists[i], lists[i + 1]);
		return q;
	}

	/** The options menu the activity built (ActionBarSherlock's wrapper of the window's menu). */
	private static Menu menu(MainActivity a) {
		// ActionBarSherlock keeps the menu in a private field of the object getSherlock returns,
		// so both are reached by reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(a, "getSherlock"), "mMenu");
	}

	private static void push(String json) {
		// The action is the package name plus the receive suffix, so the app's own receiver picks
		// it up; idle() then lets it post the notification.
		Intent i = new Intent(app().getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		i.putExtra("pw_data_json_string", json);
		app().sendBroadcast(i);
		idle();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushPostsANotificationThatOpensTheApp() {
		start();
		boolean registered = false;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Notif Controller"))
			registered |= l.msg.equals("PushWoosh register");
		assertTrue(registered);

		// The header becomes the notification title, the title its text, s names a raw sound and i
		// a drawable, as the asserts below check.
		push("{\"header\":\"Potluck Sunday\",\"title\":\"Bring a dish to share\",\"s\":\"chime\",\"i\":\"leader_photo\"}");
		Notification n = notifications().get(0);
		assertEquals("Potluck Sunday", shadowOf(n).getContentTitle());
		assertEquals("Bring a dish to share", shadowOf(n).getContentText());
		assertEquals(R.drawable.leader_photo, n.getSmallIcon().getResId());
		assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.chime, n.sound.toString());
		// The content intent is a PendingIntent; its shadow hands back the wrapped Intent, which
		// must aim at MainActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void pushWithoutHeaderSoundOrKnownIconFallsBack() {
		start();
		// With no header the app name becomes the title, an unknown icon name falls back to the
		// launcher icon, and with no s no sound is set.
		push("{\"title\":\"Bring a dish to share\",\"i\":\"no_such_icon\"}");
		Notification n = notifications().get(0);
		assertEquals(app().getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertNull(n.sound);
	}

	@Test
	public void pushThatOpenedTheAppIsPassedOn() {
		// A push that launched the app arrives as the PUSH_RECEIVE_EVENT extra of the start intent
		// and is posted as a notification once the looper idles.
		Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("PUSH_RECEIVE_EVENT",
				"{\"header\":\"Potluck Sunday\",\"title\":\"Bring a dish to share\"}")).setup();
		idle();
		assertEquals("Potluck Sunday", shadowOf(notifications().get(0)).getContentTitle());
	}

	@Test
	public void noPushValuesMeansNoPushes() throws Exception {
		// A configuration with no push values must leave a later push broadcast without any
		// notification.
		configure(new HXRCongregation() {
			@Override
			public HashMap<String, String> getPushWooshValues() {
				return null;
			}
		});
		start();
		push("{\"header\":\"Potluck Sunday\",\"title\":\"Bring a dish to share\"}");
		assertTrue(notifications().isEmpty());
	}

	/** Opens Quick Contact, types the password and picks the list at the given position. */
	private static void answerPassword(MainActivity a, String password, int list) {
		shadowOf(a).clickMenuItem(1);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The password form's first child is the EditText and its second the Spinner of lists; the
		// index picks a list, so 1 is the second one.
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(password);
		((Spinner) form.getChildAt(1)).setSelection(list);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void quickContactMailsTheChosenListAfterThePassword() {
		MainActivity a = start();
		assertEquals("Quick Contact", menu(a).findItem(1).getTitle());
		answerPassword(a, "shepherd", 1);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chosen list's addresses go in BCC while the office alone is the recipient.
		assertArrayEquals(new String[] { "deacon.carver@hxr-church.example", "deacon.ellis@hxr-church.example" },
				send.getStringArrayExtra(Intent.EXTRA_BCC));
		assertArrayEquals(new String[] { OFFICE }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Harbor Crossroads Church", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A message from the Harbor Crossroads Church office.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void quickContactRefusesAWrongPassword() {
		MainActivity a = start();
		answerPassword(a, "sheperd", 1);
		// A misspelt password shows a toast and starts nothing, so nextStarted() has no intent to
		// give.
		assertEquals(a.getString(R.string.badQuickContactPassword), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void quickContactWithoutPasswordPicksAListOrMailsTheOffice() throws Exception {
		quickContact(details(null, "Elders", ELDERS, "Deacons", "http://www.hxr-church.example/lists/deacons.txt"));
		MainActivity a = start();
		shadowOf(a).clickMenuItem(1);
		// With a null password no form appears: the dialog lists the configured names in order,
		// and picking Elders downloads its addresses, three here.
		ShadowAlertDialog pick = shadowOf(managedDialog(a));
		assertArrayEquals(new Object[] { "Elders", "Deacons" }, pick.getItems());
		pick.clickOnItem(0);
		idle();
		assertEquals(3, nextStarted().getStringArrayExtra(Intent.EXTRA_BCC).length);

		// An empty password and no lists make the menu item start the mail at once, with the
		// office as recipient and no BCC.
		quickContact(details(""));
		shadowOf(start()).clickMenuItem(1);
		Intent send = nextStarted();
		assertArrayEquals(new String[] { OFFICE }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(send.getStringArrayExtra(Intent.EXTRA_BCC));
	}

	@Test
	public void quickContactListFailuresGiveToasts() throws Exception {
		quickContact(details(null, "Missing", "http://www.hxr-church.example/lists/missing.txt", "Elders", ELDERS));
		MainActivity a = start();
		shadowOf(a).clickMenuItem(1);
		// The first list's URL cannot be fetched, so a toast replaces the mail; with the network
		// off the second list gets its own toast instead.
		shadowOf(managedDialog(a)).clickOnItem(0);
		idle();
		assertEquals(a.getString(R.string.cannotGetContactList), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		setNetwork(false);
		shadowOf(a).clickMenuItem(1);
		shadowOf(managedDialog(a)).clickOnItem(1);
		idle();
		assertEquals(a.getString(R.string.noNetworkForQuickList), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void noQuickContactMenuWithoutDetails() throws Exception {
		quickContact(null);
		// With null details the activity builds no menu item 1.
		assertNull(menu(start()).findItem(1));
	}

	@Test
	public void crashReportsAreStarted() {
		// No activity is started: the crash reporter is in place from application start as the
		// default uncaught-exception handler, mailing reports and telling the user by toast.
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals("crashreports@mail.example", ACRA.getConfig().mailTo());
		assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
	}
}
