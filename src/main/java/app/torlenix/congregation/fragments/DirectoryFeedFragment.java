/*
 * Lists one directory feed's items behind a password lock, with the feed named by the "feed" and
 * "url" arguments. onCreateView binds the cached rows from the items provider. onActivityCreated
 * restores the lock flag and, when the network is up, starts a download whose success callback
 * queries the provider again. updateFromLockState keeps the button label and list visibility in
 * step with mIsLocked.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.DirectoryFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

import com.actionbarsherlock.app.SherlockFragment;

public class DirectoryFeedFragment extends SherlockFragment implements DownloadInterface {
	
	private static final int DIALOG_UNLOCK = 100;
	
	private NetLibController mNetController = null;
	private DirectoryAdapter mAdapter;
	private String mFeedName;
	private String mFeedUrl;
	private ListView mFeedList;
	/**
	 * Each new fragment starts locked. Only a saved "dir_locked" value or a matching password
	 * changes it.
	 */
	private boolean mIsLocked = true;
	private Button mLockBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_directory_feed, container, false);
		mFeedName = getArguments().getString("feed");
		mFeedUrl = getArguments().getString("url");
		Activity activity = getActivity();
		
		mLockBtn = (Button) view.findViewById(R.id.lockDirectory);
		
		mLockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsLocked) {
					getDialog(getActivity(), DIALOG_UNLOCK, new Bundle()).show();
				} else {
					// Locking again needs no password.
					mIsLocked = !mIsLocked;
					updateFromLockState();
				}
			}
		});
		mFeedList = (ListView) view.findViewById(R.id.feedList);
		doRefresh();
		
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is restored here, after the views exist in onCreateView, so updateFromLockState
		// can apply it straight away.
		if (savedInstanceState != null) {
			mIsLocked = savedInstanceState.getBoolean("dir_locked", mIsLocked);
		}
		updateFromLockState();
		mNetController = NetLibController.getInstance(getActivity());
		if (mNetController.isNetworkAvailable()) {
			Toast.makeText(getActivity(), R.string.loadingContent, Toast.LENGTH_SHORT).show();
			mNetController.getFeedItems(mFeedName, mFeedUrl, null, this, new DirectoryFeed());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("dir_locked", mIsLocked);
	}
	
	/**
	 * Queries the rows whose feedname matches mFeedName and installs a new adapter.
	 * changeCursor(null) closes the old adapter's cursor before that adapter is dropped.
	 */
	private void doRefresh() {
		ContentResolver cr = getActivity().getContentResolver();
		String where = "feedname=?";
		String[] whereArgs = new String[] { mFeedName };
		Cursor cursor = cr.query(ProviderManager.get().getItemsUri(), null, where, whereArgs, null);
		if (mAdapter != null)
			mAdapter.changeCursor(null);
		mAdapter = new DirectoryAdapter(getActivity(), cursor, false);
		mFeedList.setAdapter(mAdapter);
	}
	
	private void updateFromLockState() {
		if (mIsLocked) {
			mLockBtn.setText(R.string.unlock);
			mFeedList.setVisibility(View.GONE);
		} else {
			mLockBtn.setText(R.string.lock);
			mFeedList.setVisibility(View.VISIBLE);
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
			doRefresh();
		}
	}
	
	@SuppressWarnings("deprecation")
	public Dialog getDialog(Context ctx, int id, Bundle args) {
		AlertDialog alertDialog;
		switch(id) {
			case DIALOG_UNLOCK:
				final EditText input = new EditText(getActivity());
				int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				input.setInputType(inputType);				
				alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.unlockPassword)
						.setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean okPassword;
								// The typed text must exactly equal the second value of the
								// directory credentials. When no credentials are stored, every
								// attempt fails and a toast reports a bad password.
								Pair<String, String> credentials = CongregationManager.get().getBasicCredentials(R.string.directory);
								if (credentials != null) {
									String inputStr = input.getText().toString();
									if (inputStr.equals(credentials.second)) {
										okPassword = true;
									} else {
										okPassword = false;
									}
								} else {
									okPassword = false;
								}
								
								if (okPassword) {
									mIsLocked = !mIsLocked;
									updateFromLockState();
								} else {
									Toast.makeText(getActivity(), R.string.badUnlockPassword, Toast.LENGTH_SHORT).show();
								}
								// The dialog closes whether or not the password matched.
								dialog.dismiss();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				break;
			default:
				alertDialog = null;
				break;
		}
		return alertDialog;
	}

}
