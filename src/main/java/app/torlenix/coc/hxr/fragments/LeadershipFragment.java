/*
 * Shows one leader's card, built in onCreateView from the fragment's argument bundle: a name, an
 * optional photo and an optional email button. The photo is hidden when no drawable id is given,
 * and the button is hidden when the email is empty. Otherwise, tapping the button opens a chooser
 * for an email addressed to that leader.
 */
package app.torlenix.coc.hxr.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.torlenix.coc.hxr.R;

public class LeadershipFragment extends Fragment {
	private String name;
	private String email;
	private int drawable;
	private TextView mLeaderName;
	private ImageView mLeader;
	private ImageButton mEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Arguments must be set before the view is built, because getArguments() is used without a
		// null check. A missing "drawable" key reads as 0.
		name = getArguments().getString("name");
		email = getArguments().getString("email");
		drawable = getArguments().getInt("drawable");

		View rootView = inflater.inflate(R.layout.fragment_leadership,
				container, false);

		mLeaderName = (TextView) rootView.findViewById(R.id.leaderName);
		mLeader = (ImageView) rootView.findViewById(R.id.leader);
		mEmail = (ImageButton) rootView.findViewById(R.id.email);
		
		mLeaderName.setText(name);
		// 0 is never a valid resource id, so it means "no photo" and the image view is collapsed
		// with GONE.
		if (drawable != 0)
			mLeader.setImageResource(drawable);
		else
			mLeader.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(email)) {
			mEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					// EXTRA_EMAIL takes an array of addresses; here it holds just the one leader
					// address.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { email });
					// The subject is "To " followed by the name argument, so the recipient sees
					// who the message was meant for.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "To " + name);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							getResources().getString(R.string.leader_email_text));
					startActivity(Intent.createChooser(emailIntent,
							getResources().getString(R.string.send_email)));
				}
			});
		} else
			mEmail.setVisibility(View.GONE);
	
		return rootView;
	}
}
