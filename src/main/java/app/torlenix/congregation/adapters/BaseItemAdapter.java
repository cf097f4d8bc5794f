/*
 * Binds feed item rows from a cursor into a two-line list row: the title, and the pubDate column
 * shown as a readable date when it holds epoch milliseconds. Column positions are looked up once
 * per cursor and cached in fields, so cursors must be swapped through setCursors. When clicks are
 * enabled, each bound row gets a listener that starts WebActivity with that row's values. The
 * listener takes the body text from the description or the content column, according to
 * mContentField.
 */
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

import app.torlenix.congregation.R;
import app.torlenix.congregation.WebActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each row shows the item title and its formatted pubDate. When enabled, a click opens WebActivity
 * for that item and its link.
 */
public class BaseItemAdapter extends CursorAdapter {
	
	private LayoutInflater				mInflater		= null;
	private Activity					mActivity		= null;
	private Context						mContext		= null;
	private boolean						mEnableViewClick	= false;
	/**
	 * Column positions cached by initColumnIndices; a column missing from the cursor leaves -1
	 * here.
	 */
	private int IGUID, IFEEDNAME, ITITLE, IPUBDATE, ICONTENT, IDESCRIPTION, ILINK;
	/**
	 * Read at click time, not bind time, so changing it affects rows already on screen; any value
	 * other than "description" selects the content column.
	 */
	private String mContentField = "description";

	static class ViewHolder {
		TextView	title;
		TextView	description;
	}

	public BaseItemAdapter(Activity a, Cursor cursor, boolean enableItemViewClick) {
		super(a.getBaseContext(), cursor, true);
		commonInit(a, cursor, enableItemViewClick);
	}
	
	public void setLinkContentField(String fieldName) {
		mContentField = fieldName;
	}
	
	public void setCursors(Cursor c) {
		// Indices are refreshed before the swap so rows bound against the new cursor read its own
		// column positions.
		initColumnIndices(c);
		changeCursor(c);
	}

	private void commonInit(Activity a, Cursor c, boolean enableView) {
		mActivity = a;
		mContext = a.getBaseContext();
		mInflater = LayoutInflater.from(mContext);
		mEnableViewClick = enableView;
		// With a null cursor the indices keep their default of 0 until setCursors supplies a
		// cursor.
		if (c != null)
			initColumnIndices(c);
	}
	
	private void initColumnIndices(Cursor c) {
		IGUID = c.getColumnIndex("guid");
		IFEEDNAME = c.getColumnIndex("feedname");
		ITITLE = c.getColumnIndex("title");
		IPUBDATE = c.getColumnIndex("pubDate");
		ICONTENT = c.getColumnIndex("content");
		IDESCRIPTION = c.getColumnIndex("description");
		ILINK = c.getColumnIndex("link");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = initViewHolder(view);
		final String guid = cursor.getString(IGUID);
		final String feedName = cursor.getString(IFEEDNAME);
		final String pubDate = cursor.getString(IPUBDATE);
		String title = cursor.getString(ITITLE);
		final String content = cursor.getString(ICONTENT);
		final String description = cursor.getString(IDESCRIPTION);
		final String link = cursor.getString(ILINK);

		holder.title.setText(title);
		SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy h:mm a");
		String output = pubDate;
		try {
			// Long.decode accepts decimal, 0x hex and leading-zero octal; a null or non-numeric
			// pubDate throws, and the catch leaves the raw string on screen.
			Long ltime = Long.decode(pubDate);
			output = fmt.format(new Date(ltime));
		} catch (Exception e) {
			// oh well, output stays as pubDate
		}
		
		holder.description.setText(output);

		if (mEnableViewClick) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mEnableViewClick) {
						String desc = "";
						if (mContentField.equals("description"))
							desc = description;
						else
							desc = content;
						
						// The chosen text always travels under the content key, whichever column
						// it came from.
						showLink(guid, feedName, pubDate, desc, link);
					}
				}
			});
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.adapter_item, null);

		view.setTag(null);
		initViewHolder(view);

		return view;
	}

	private ViewHolder initViewHolder (View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.title = (TextView) view.findViewById(R.id.itemTitle);
			holder.description = (TextView) view.findViewById(R.id.itemDesc);

			view.setTag(holder);
		}
		return holder;
	}
	
	private void showLink(String guid, String feedName, String date, String text, String link) {
		Intent i = new Intent(mActivity, WebActivity.class);
		i.putExtra("guid", guid);
		i.putExtra("feedname", feedName);
		i.putExtra("pubDate", date);
		i.putExtra("content", text);
		i.putExtra("link", link);
		
		mActivity.startActivity(i);
	}


}
