/*
 * Shows a directory cursor one member per row and opens a detail screen on tap. bindView copies
 * every mapped column into an intent's extras under the feed tag names, then shows the "name" and
 * "phone" extras as the row's two lines. getUserMapping therefore drives both the columns read and
 * the keys DirectoryEntryActivity receives.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.torlenix.congregation.DirectoryEntryActivity;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows a directory member's name and phone. A tap opens DirectoryEntryActivity with
 * the member's details.
 */
public class DirectoryAdapter extends ItemRowAdapter {

	public DirectoryAdapter(Activity a, Cursor cursor, boolean autoRequery) {
		super(a, cursor, autoRequery);
	}

	/**
	 * Feed tag -> column for directory feeds; the extras keys of DirectoryEntryActivity are the tags.
	 */
	public static HashMap<String, String> getUserMapping() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", FeedColumns.TITLE);
		map.put("address", FeedColumns.EXTRA1);
		map.put("phone", FeedColumns.EXTRA2);
		map.put("cell", FeedColumns.EXTRA3);
		map.put("herCell", FeedColumns.EXTRA4);
		map.put("children", FeedColumns.EXTRA5);
		return map;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final Intent i = new Intent(mActivity, DirectoryEntryActivity.class);
		// The same mapping that stores the feed reads it back, so a tag added there reaches
		// DirectoryEntryActivity with no other change.
		HashMap<String, String> map = getUserMapping();
		// Each extra is the column's string, which may be null.
		for (String key : map.keySet())
			i.putExtra(key, column(cursor, map.get(key)));

		// The intent is built per bind and captured by the listener, so a tap opens the member as
		// bound even after the cursor has moved.
		bindRow(view, i.getStringExtra("name"), i.getStringExtra("phone"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(i);
			}
		});
	}
}
