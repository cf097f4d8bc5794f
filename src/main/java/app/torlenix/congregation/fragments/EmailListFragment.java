package app.torlenix.congregation.fragments;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the entries of the adapter it is given (ministries, for example). A tap writes an e-mail
 * to the "email" argument about that entry.
 */
public class EmailListFragment extends ListFragment {

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String entry = String.valueOf(getListAdapter().getItem(position));

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { getArguments().getString("email") });
		i.putExtra(Intent.EXTRA_SUBJECT, "About " + entry);
		startActivity(i);
	}
}
