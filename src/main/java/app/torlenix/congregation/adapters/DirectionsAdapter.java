/*
 * Lists a route's steps, one two-line row per step: the instructions rendered from HTML on top and
 * the distance text below. Rows are recycled through convertView, so every call sets both lines.
 */
package app.torlenix.congregation.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.torlenix.utils.controllers.GoogleDirectionsController.GoogleStep;

import java.util.ArrayList;

/**
 * Each row shows one route step: its instructions (given as HTML) over its distance.
 */
public class DirectionsAdapter extends ArrayAdapter<GoogleStep> {

	/**
	 * Made once from the constructor's context and reused for every row.
	 */
	private LayoutInflater mInflater = null;

	public DirectionsAdapter(Context context, ArrayList<GoogleStep> steps) {
		super(context, android.R.layout.simple_list_item_2, steps);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; attachToRoot is false, so the list itself places the row.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);

		GoogleStep step = getItem(position);
		TextView instructions = (TextView) convertView.findViewById(android.R.id.text1);
		TextView distance = (TextView) convertView.findViewById(android.R.id.text2);
		// Null instructions become an empty line instead of going to Html.fromHtml; both lines are
		// set on every call, so a recycled row keeps no text from an earlier step.
		instructions.setText(step.htmlInstructions == null ? "" : Html.fromHtml(step.htmlInstructions));
		distance.setText(step.distanceText);

		return convertView;
	}
}
