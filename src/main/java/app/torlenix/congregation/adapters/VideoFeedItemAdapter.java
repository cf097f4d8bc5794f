/*
 * Binds video feed rows to the shared item row, showing the title and the extra1 column, which
 * getUserMapping fills from the feed's duration tag. A tap starts VideoActivity with the row's
 * link in the "url" extra.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import app.torlenix.congregation.VideoActivity;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows a video item's title and duration. A tap opens VideoActivity on the item's link.
 */
public class VideoFeedItemAdapter extends ItemRowAdapter {

	public VideoFeedItemAdapter(Activity a, Cursor cursor) {
		super(a, cursor, true);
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
		// Read at bind time and captured by the listener, since the cursor moves on to other rows
		// after binding.
		final String link = column(cursor, FeedColumns.LINK);

		bindRow(view, column(cursor, FeedColumns.TITLE), column(cursor, FeedColumns.EXTRA1), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row without a link is ignored on tap, so VideoActivity never starts with an
				// empty url.
				if (TextUtils.isEmpty(link))
					return;
				Intent i = new Intent(mActivity, VideoActivity.class);
				i.putExtra("url", link);
				mActivity.startActivity(i);
			}
		});
	}
}
