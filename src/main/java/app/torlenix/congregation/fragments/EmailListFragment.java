/*
 * Shows a list whose adapter comes either from the caller or, when none is set, from the
 * congregation's getAdapterByName for the "list_name" argument. Tapping a row starts a plain-text
 * send intent to the "email" argument, with "About " plus the row's text as the subject.
 */
package app.torlenix.congregation.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import app.torlenix.congregation.controllers.CongregationManager;

/**
 * Lists the entries of the adapter it is given (ministries, for example). A tap writes an e-mail
 * to the "email" argument about that entry.
 */
public class EmailListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment the system recreates gets its entries again from the "list_name" argument.
		if (getListAdapter() == null)
			setListAdapter(CongregationManager.get().getAdapterByName(getActivity(), getArguments().getString("list_name")));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// String.valueOf turns any item into text; for a string item it is the item itself, so
		// "Missions" gives the subject "About Missions".
		String entry = String.valueOf(getListAdapter().getItem(position));

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { getArguments().getString("email") });
		i.putExtra(Intent.EXTRA_SUBJECT, "About " + entry);
		startActivity(i);
	}
}
