/*
 * Shows one feed tab as a list or as a two-column grid, chosen by the TabType in the "tabType"
 * argument. onCreateView inflates the matching layout and binds the cached rows for the "feed"
 * name. onActivityCreated then starts a download with the configured user agent when the network
 * is available. A successful download binds the adapter again with fresh rows.
 */
package app.torlenix.congregation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.BaseItemAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.MediaFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

import com.actionbarsherlock.app.SherlockFragment;

public class FeedFragment extends SherlockFragment implements DownloadInterface {
	
	private String mFeedName;
	private String mFeedUrl;
	private ListView mListView = null;
	private GridView mGridView = null;
	/**
	 * Decides whether mListView or mGridView is used; the other one stays null.
	 */
	private CongregationInterface.TabType mTabType;
	private NetLibController mNetController;

	@SuppressLint("CutPasteId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mFeedName = getArguments().getString("feed");
		mFeedUrl = getArguments().getString("url");
		mTabType = (CongregationInterface.TabType) getArguments().getSerializable("tabType");
		Activity activity = getActivity();
		View view = null;
		// Both layouts use the id feedList for their list, which is why the lint suppression is on
		// this method. FEED_URL uses a ListView, and audio and video feeds use a GridView.
		switch (mTabType) {
			case FEED_URL:
				view = inflater.inflate(R.layout.fragment_feed, container, false);
				mListView = (ListView) view.findViewById(R.id.feedList);
				break;
			case AUDIO_FEED:
			case VIDEO_FEED:
				view = inflater.inflate(R.layout.fragment_media, container, false);
				mGridView = (GridView) view.findViewById(R.id.feedList);
				mGridView.setNumColumns(2);
				break;
		}
		
		updateAdapter(mTabType);
		
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mNetController = NetLibController.getInstance(getActivity());
		if (mNetController.isNetworkAvailable()) {
			Toast.makeText(getActivity(), R.string.loadingContent, Toast.LENGTH_SHORT).show();
			mNetController.getFeedItems(mFeedName, mFeedUrl, CongregationManager.get().getUserAgent(), this,
					new MediaFeed());
		}
	}
	
	/**
	 * Picks the view that matches tabType and closes the old adapter's cursor through
	 * changeCursor(null). It then sets a new adapter: BaseItemAdapter for FEED_URL, or the audio
	 * or video item adapter for media tabs. tabType must be the type that onCreateView used, or
	 * the chosen view is null.
	 */
	private void updateAdapter(CongregationInterface.TabType tabType) {
		ContentResolver cr = getActivity().getContentResolver();
		String where = "feedname=?";
		String[] whereArgs = new String[] { mFeedName };
		Cursor cursor = cr.query(ProviderManager.get().getItemsUri(), null, where, whereArgs, null);
		CursorAdapter old = (CursorAdapter) (tabType == CongregationInterface.TabType.FEED_URL ? mListView : mGridView).getAdapter();
		if (old != null)
			old.changeCursor(null);
		
		switch (tabType) {
			case FEED_URL:
				mListView.setAdapter(new BaseItemAdapter(getActivity(), cursor, false));
				break;
			case AUDIO_FEED:
				mGridView.setAdapter(new AudioFeedItemAdapter(getActivity(), cursor));
				break;
			case VIDEO_FEED:
				mGridView.setAdapter(new VideoFeedItemAdapter(getActivity(), cursor));
				break;
		}
	}
	
	@Override
	public void onDownloadProgressUpdate(double percent) {
	}

	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean result, int itemSaved) {
		onDoneDownloading(mFeedUrl, result);
	}

	@Override
	public void onDoneDownloading(String url, Boolean result) {
		if (result) {
			updateAdapter(mTabType);
		}
	}

}
