/*
 * Acts as a shared helper for phone calls, text messages and incoming push notifications, plus a
 * couple of parsing utilities. The single instance keeps the first Context it is given, and every
 * method that shows UI or starts an activity uses that context. As the NotificationsInterface
 * callback, notificationReceived turns the parsed push payload into a status bar notification that
 * reopens MainActivity when tapped.
 */
package app.torlenix.congregation.controllers;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.torlenix.congregation.MainActivity;
import app.torlenix.congregation.R;
import app.torlenix.netlib.controllers.NotificationsInterface;
import app.torlenix.netlib.controllers.NotificationsParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class MainController implements NotificationsInterface {
	
	// static controller
	private static final String TAG = "MainController";
	
	// Dialogs
	public static final int DIALOG_NO_NETWORK				= 100;
	public static final int DIALOG_VERIFY_PASSWORD			= 101;
	public static final int DIALOG_PICK_QUICK_CONTACT_LIST	= 102;
	
	private Context mContext = null;
	private static MainController mInstance = null;
	private NotificationManager nm;

	private MainController (Context ctx) {
		mContext = ctx;
	}
	
	public static MainController getInstance (Context ctx) {
		if (mInstance == null) {
			mInstance = new MainController(ctx);
		}
		return mInstance;
	}
	
	/**
	 * Returns a new map on each call, mapping daily scripture field names to the generic extra
	 * column names.
	 */
	public static HashMap<String, String> getUserMapping() {
		// map daily scripture entries to the extra fields
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("verses", "extra1");
		ret.put("passage", "extra2");
		
		return ret;
	}

	private Date convertToDate (String str) {
		Date ret = null;
		// Parse failures are printed and give null rather than throwing.
		SimpleDateFormat fmt = new SimpleDateFormat("MMM dd yyyy HH:mm:ss ZZZ");
		try {
			ret = fmt.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;

	}

	public void callPhone (String number) {
		// An empty or null number shows a toast instead of dialling.
		if (!TextUtils.isEmpty(number)) {
			try {
				Intent i = new Intent(Intent.ACTION_CALL);
				i.setData(Uri.parse ("tel:" + number));
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Log.e (TAG, "Call failed", e);
			}
		} else {
			Toast.makeText(mContext, R.string.dlgNoPhoneNumber, Toast.LENGTH_LONG).show();
		}
	}
	
	public void textPhone (String number) {
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(mContext, R.string.dlgNoPhoneNumber, Toast.LENGTH_LONG).show();
		} else {
			// TEXT
			// smsto:<number>
			Uri uri = Uri.parse("smsto:" + number);
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			mContext.startActivity(i);
		}
	}

	@Override
	public boolean notificationReceived(Intent intent) {
		NotificationsParser nParser = new NotificationsParser(intent);
		String title = nParser.getTitle();
		// Falls back to the app name when the payload carries no title.
		if ((title == null) || (TextUtils.isEmpty(title)))
			title = mContext.getResources().getString(R.string.app_name);
		String message = nParser.getMessage();
		String sndFileName = nParser.getSound();
		nParser.getLink();
		String iconName = nParser.getIcon();
		Uri sound = null;
		
		// The sound name is resolved against raw resources into an android.resource URI of package
		// name and resource id; an unknown name gives id 0, so the URI still ends in /0.
		if (!TextUtils.isEmpty(sndFileName))
			sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mContext.getResources().getIdentifier(sndFileName, "raw", mContext.getPackageName()));
		
		int iconId = R.drawable.ic_launcher;
		if (!TextUtils.isEmpty(iconName)) {
			iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
			// getIdentifier returns 0 for an unknown drawable name, which falls back to the
			// launcher icon.
			if (iconId == 0)
				iconId = R.drawable.ic_launcher;
		}

		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent (mContext, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for request code 0 before creating
		// this one; CLEAR_TOP clears activities above an existing MainActivity in its task.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(iconId)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		
		if (sound != null) {
			Log.d(TAG, "Sound: " + sndFileName + " -> " + sound);
			builder.setSound(sound);
		}
		
		// The fixed id 10 means each new push replaces the one still shown rather than adding
		// another.
		nm.notify(10, builder.getNotification());
		
		return true;
	}
	


	public BitmapFactory.Options getBitmapBounds(String filePath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the dimensions are decoded, so no bitmap is allocated; outWidth and outHeight are
		// -1 if the file cannot be decoded.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bounds);

		return bounds;
	}
}
