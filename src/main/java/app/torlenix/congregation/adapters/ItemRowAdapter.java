/*
 * Shared base for the feed cursor adapters. newView inflates one adapter_item layout per row and
 * caches its two text views in a ViewHolder tag. Subclasses write only bindView, reading columns
 * through column and filling the row through bindRow.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;

/**
 * Base of the cursor adapters whose rows are adapter_item views: a title line, a second line, and
 * an action on tap.
 */
abstract class ItemRowAdapter extends CursorAdapter {

	protected Activity		mActivity	= null;
	private LayoutInflater	mInflater	= null;

	static class ViewHolder {
		TextView	title;
		TextView	description;
	}

	/**
	 * The activity is kept for starting screens on tap, while the cursor adapter and the inflater
	 * get its base context.
	 */
	ItemRowAdapter(Activity a, Cursor cursor, boolean autoRequery) {
		super(a.getBaseContext(), cursor, autoRequery);
		mActivity = a;
		mInflater = LayoutInflater.from(a.getBaseContext());
	}

	/**
	 * getColumnIndex gives -1 for a missing column, so every name read here must be a column of
	 * the cursor.
	 */
	protected static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	protected void bindRow(View view, String title, String description, View.OnClickListener onTap) {
		// Relies on newView having set the ViewHolder tag on this view.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(title);
		holder.description.setText(description);
		// The listener is replaced on every bind, so a recycled row never keeps the previous row's
		// action.
		view.setOnClickListener(onTap);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.adapter_item, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.itemTitle);
		holder.description = (TextView) view.findViewById(R.id.itemDesc);
		// The tag lets bindRow skip findViewById on each bind.
		view.setTag(holder);
		return view;
	}
}
