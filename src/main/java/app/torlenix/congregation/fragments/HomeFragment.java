/*
 * Main screen that wires each button to an action built from CongregationManager settings, which
 * are read at click time. The news, calendar and sermon buttons open BaseItemActivity for their
 * feed. Invite shares a text, contact and service times open CongregationDialogFragment with an
 * "id" argument, and directions opens DirectionsActivity. A button is wired only if the layout
 * contains it, so a layout may leave any of them out.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.torlenix.congregation.BaseItemActivity;
import app.torlenix.congregation.DirectionsActivity;
import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;

public class HomeFragment extends SherlockFragment {
	private static final String TAG = "Home Fragment";
	private Button mNews;
	private Button mCalendar;
	private Button mInvite;
	private Button mContact;
	private Button mSermons;
	private Button mServiceTimes;
	private Button mDirections;
	/**
	 * Dialog ids passed to CongregationDialogFragment under the "id" key.
	 */
	public static final int DIALOG_SERVICE_TIMES = 100;
	public static final int DIALOG_PICK_FORM = 101;
	public static final int DIALOG_FORM = 102;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		Activity activity = getActivity();
		
		initFields(view);
		
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);
		return view;
	}
	
	private void initFields(View view) {
        mNews = (Button) view.findViewById(R.id.mainNews);
        mCalendar = (Button) view.findViewById(R.id.mainCalendar);
        mInvite = (Button) view.findViewById(R.id.mainInvite);
        mContact = (Button) view.findViewById(R.id.mainContact);
        mSermons = (Button) view.findViewById(R.id.mainSermons);
        mServiceTimes = (Button) view.findViewById(R.id.mainServiceTimes);
        mDirections = (Button) view.findViewById(R.id.mainDirections);
    	
    	if (mNews != null) {
	        mNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// The feed opens only when its configured URL is non-empty. The extras
	    			// feedName, url and feedFormat carry the short name, the URL and the format. A
	    			// null or empty URL shows a toast instead.
	    			Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.NEWS);
	    			if (!TextUtils.isEmpty(feedData.first)) {
						Intent i = new Intent(getActivity(), BaseItemActivity.class);
						i.putExtra("feedName", "news");
						i.putExtra("url", feedData.first);
						i.putExtra("feedFormat", feedData.second);
	    				startActivity(i);
	    			} else {
	    				Toast.makeText(getActivity(), R.string.noNewsFeed, Toast.LENGTH_SHORT).show();
	    			}
				}
			});
    	}
    	
    	if (mCalendar != null) {
	        mCalendar.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	    			// Works like the news button, with the feed name "calendar".
	    			Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.CALENDAR);
	    			if (!TextUtils.isEmpty(feedData.first)) {
						Intent i = new Intent(getActivity(), BaseItemActivity.class);
						i.putExtra("feedName", "calendar");
						i.putExtra("url", feedData.first);
						i.putExtra("feedFormat", feedData.second);
	    				startActivity(i);
	    			} else {
	    				Toast.makeText(getActivity(), R.string.noCalendarFeed, Toast.LENGTH_SHORT).show();
	    			}
				}
			});
    	}
    	
    	if (mInvite != null) {
	        mInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			String message = CongregationManager.get().getInvite();
	    			// When no invite text is stored, the app's default invite string is used.
	    			if (TextUtils.isEmpty(message)) {
	    				message = getActivity().getResources().getString(R.string.inviteMessage);
	    			}
	    			String title = getActivity().getResources().getString(R.string.inviteTitle);
					// ACTION_SEND with type text/plain lets the user choose any app that shares
					// plain text. The title goes in the subject extra and the message in the text
					// extra.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, title);
					i.putExtra(Intent.EXTRA_TEXT, message);
					startActivity(i);
				}
			});
    	}
    	
    	if (mContact != null) {
    		mContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putInt("id", DIALOG_PICK_FORM);
					CongregationDialogFragment dialogFrag = new CongregationDialogFragment();
					dialogFrag.setArguments(args);
					// setRetainInstance keeps the dialog fragment across configuration changes
					// such as rotation.
					dialogFrag.setRetainInstance(true);
					dialogFrag.show(getFragmentManager(), "Pick Form");
				}
			});
    	}
    	
    	if (mSermons != null) {
    		mSermons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// Works like the news button, with the feed name "sermons".
	    			Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.SERMON);
	    			if (!TextUtils.isEmpty(feedData.first)) {
						Intent i = new Intent(getActivity(), BaseItemActivity.class);
						i.putExtra("feedName", "sermons");
						i.putExtra("url", feedData.first);
						i.putExtra("feedFormat", feedData.second);
	    				startActivity(i);
	    			} else {
	    				Toast.makeText(getActivity(), R.string.noSermonFeed, Toast.LENGTH_SHORT).show();
	    			}
				}
			});
    	}
    	
    	if (mServiceTimes != null) {
    		mServiceTimes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
	    			// The dialog opens only when service times text is set; otherwise a toast says
	    			// none are available.
	    			String serviceTimes = CongregationManager.get().getServiceTimes();
	    			if (!TextUtils.isEmpty(serviceTimes)) {
		    			Bundle args = new Bundle();
		    			args.putInt("id", DIALOG_SERVICE_TIMES);
		    			CongregationDialogFragment dialogFrag = new CongregationDialogFragment();
		    			dialogFrag.setArguments(args);
		    			dialogFrag.setRetainInstance(true);
		    			dialogFrag.show(getFragmentManager(), "Service Times");
	    			} else {
	    				Toast.makeText(getActivity(), R.string.noServiceTimes, Toast.LENGTH_SHORT).show();
	    			}

				}
			});
    	}
    	
    	if (mDirections != null) {
    		mDirections.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The address goes in "address", and the latitude and longitude go in as
					// separate double extras "lat" and "lng".
					Pair<String, LatLng> locInfo = CongregationManager.get().getCongregationLocation();
					Intent i = new Intent(getActivity(), DirectionsActivity.class);
					i.putExtra("address", locInfo.first);
					i.putExtra("lat", locInfo.second.latitude);
					i.putExtra("lng", locInfo.second.longitude);
    				startActivity(i);
				}
			});
    	}
	}
}
