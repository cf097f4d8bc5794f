/*
 * Binds rows of an audio feed cursor to the shared item row: the title, then a line built from
 * speaker and duration. getUserMapping decides which feed tags fill the author and extra1 columns
 * that bindView then reads, so the two must change together. A tap asks MediaItemController for a
 * downloaded file for the link and hands that file, or the link itself, to startLink.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows an audio item's title, speaker and duration. A tap plays the item: the
 * downloaded file when there is one, otherwise the link as a stream.
 */
public class AudioFeedItemAdapter extends ItemRowAdapter {

	/**
	 * autoRequery is always true for this adapter.
	 */
	public AudioFeedItemAdapter(Activity a, Cursor cursor) {
		super(a, cursor, true);
	}

	/**
	 * Feed tag -> column for audio feeds: the speaker goes to author, the duration to extra1.
	 */
	public static HashMap<String, String> getUserMapping() {
		// Only these two tags are mapped; a new map on each call.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("speaker", FeedColumns.AUTHOR);
		map.put("duration", FeedColumns.EXTRA1);
		return map;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Read at bind time and captured by the listener, since the cursor moves on to other rows
		// after binding.
		final String link = column(cursor, FeedColumns.LINK);
		String speaker = column(cursor, FeedColumns.AUTHOR);
		String duration = column(cursor, FeedColumns.EXTRA1);
		// Speaker "A" with duration "32:10" gives "A - 32:10"; when one is empty the other is
		// shown alone, and when both are empty the duration's own value, possibly null, is shown.
		String description;
		if (!TextUtils.isEmpty(speaker) && !TextUtils.isEmpty(duration))
			description = speaker + " - " + duration;
		else
			description = TextUtils.isEmpty(speaker) ? duration : speaker;

		bindRow(view, column(cursor, FeedColumns.TITLE), description, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row without a link does nothing on tap.
				if (TextUtils.isEmpty(link))
					return;
				MediaItemController controller = MediaItemController.getInstance(mActivity);
				// A downloaded copy plays from its file; otherwise the link is streamed.
				String filename = controller.getMediaFilename(link);
				controller.startLink(filename != null ? filename : link);
			}
		});
	}
}
