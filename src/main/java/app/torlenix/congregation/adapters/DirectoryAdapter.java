package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.congregation.DirectoryEntryActivity;
import app.torlenix.congregation.R;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows a directory member's name and phone. A tap opens DirectoryEntryActivity with
 * the member's details.
 */
public class DirectoryAdapter extends CursorAdapter {

	private LayoutInflater	mInflater	= null;
	private Activity		mActivity	= null;

	static class ViewHolder {
		TextView	title;
		TextView	description;
	}

	public DirectoryAdapter(Activity a, Cursor cursor, boolean autoRequery) {
		super(a.getBaseContext(), cursor, autoRequery);
		mActivity = a;
		mInflater = LayoutInflater.from(a.getBaseContext());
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
		ViewHolder holder = (ViewHolder) view.getTag();
		final Intent i = new Intent(mActivity, DirectoryEntryActivity.class);
		HashMap<String, String> map = getUserMapping();
		for (String key : map.keySet())
			i.putExtra(key, cursor.getString(cursor.getColumnIndex(map.get(key))));

		holder.title.setText(i.getStringExtra("name"));
		holder.description.setText(i.getStringExtra("phone"));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(i);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.adapter_item, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.itemTitle);
		holder.description = (TextView) view.findViewById(R.id.itemDesc);
		view.setTag(holder);
		return view;
	}
}
