/*
 * Parses a push intent's JSON payload once, in the constructor, and answers every field read from
 * the parsed object. Each getter passes one fixed key to the shared getString. A parse failure
 * prints its stack trace and leaves mObject null, which makes every getter return null.
 */
package app.torlenix.netlib.controllers;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON payload from the "pw_data_json_string" extra. Every getter returns null when
 * the intent, extras or payload is missing, the JSON is malformed, or the key is absent.
 */
public class NotificationsParser {
	private Intent mIntent;
	private String jsonString;
	private JSONObject mObject;

	public NotificationsParser(Intent i) {
		mIntent = i;
		jsonString = null;
		mObject = null;
		
		// When either the intent or its extras is absent, jsonString stays null and no parse is
		// tried.
		if (mIntent != null && mIntent.getExtras() != null)
			jsonString = mIntent.getExtras().getString(
					"pw_data_json_string");
		// An empty string is skipped as well as a null one, so only a non-empty payload reaches
		// the parser.
		if (!TextUtils.isEmpty(jsonString))
			try {
				mObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * getTitle reads the "header" key, while getMessage reads "title". The key names
	 * deliberately do not match the method names.
	 */
	public String getTitle() {
		return getString("header");
	}

	public String getMessage() {
		return getString("title");
	}

	public String getSound() {
		return getString("s");
	}

	public String getLink() {
		return getString("l");
	}

	public String getIcon() {
		return getString("i");
	}

	/**
	 * JSONObject.getString throws when the key is missing; the exception is caught here, so the
	 * getter returns null after printing the stack trace.
	 */
	private String getString(String key) {
		String value = null;
		if (mObject != null)
			try {
				value = mObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return value;
	}
}
