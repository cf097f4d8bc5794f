package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.netlib.models.Feed.FeedColumns;

import java.util.HashMap;

/**
 * Each row shows an audio item's title, speaker and duration. A tap plays the item: the
 * downloaded file when there is one, otherwise the link as a stream.
 */
public class AudioFeedItemAdapter extends CursorAdapter {

	private LayoutInflater	mInflater	= null;
	private Activity		mActivity	= null;

	static class ViewHolder {
		TextView	title;
		TextView	description;
	}

	public AudioFeedItemAdapter(Activity a, Cursor cursor) {
		super(a.getBaseContext(), cursor, true);
		mActivity = a;
		mInflater = LayoutInflater.from(a.getBaseContext());
	}

	/**
	 * Feed tag -> column for audio feeds: the speaker goes to author, the duration to extra1.
	 */
	public static HashMap<String, String> getUserMapping() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("speaker", FeedColumns.AUTHOR);
		map.put("duration", FeedColumns.EXTRA1);
		return map;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final String link = cursor.getString(cursor.getColumnIndex(FeedColumns.LINK));
		String speaker = cursor.getString(cursor.getColumnIndex(FeedColumns.AUTHOR));
		String duration = cursor.getString(cursor.getColumnIndex(FeedColumns.EXTRA1));

		holder.title.setText(cursor.getString(cursor.getColumnIndex(FeedColumns.TITLE)));
		if (!TextUtils.isEmpty(speaker) && !TextUtils.isEmpty(duration))
			holder.description.setText(speaker + " - " + duration);
		else
			holder.description.setText(TextUtils.isEmpty(speaker) ? duration : speaker);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(link))
					return;
				MediaItemController controller = MediaItemController.getInstance(mActivity);
				// A downloaded copy plays from its file; otherwise the link is streamed.
				String filename = controller.getMediaFilename(link);
				controller.startLink(filename != null ? filename : link);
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
