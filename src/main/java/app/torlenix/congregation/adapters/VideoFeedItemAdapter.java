package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;
import app.torlenix.congregation.VideoActivity;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows a video item's title and duration. A tap opens VideoActivity on the item's link.
 */
public class VideoFeedItemAdapter extends CursorAdapter {

	private LayoutInflater	mInflater	= null;
	private Activity		mActivity	= null;

	static class ViewHolder {
		TextView	title;
		TextView	description;
	}

	public VideoFeedItemAdapter(Activity a, Cursor cursor) {
		super(a.getBaseContext(), cursor, true);
		mActivity = a;
		mInflater = LayoutInflater.from(a.getBaseContext());
	}

	/**
	 * Feed tag -> column for video feeds: the duration goes to extra1.
	 */
	public static HashMap<String, String> getUserMapping() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("duration", FeedColumns.EXTRA1);
		return map;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final String link = cursor.getString(cursor.getColumnIndex(FeedColumns.LINK));

		holder.title.setText(cursor.getString(cursor.getColumnIndex(FeedColumns.TITLE)));
		holder.description.setText(cursor.getString(cursor.getColumnIndex(FeedColumns.EXTRA1)));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(link))
					return;
				Intent i = new Intent(mActivity, VideoActivity.class);
				i.putExtra("url", link);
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
