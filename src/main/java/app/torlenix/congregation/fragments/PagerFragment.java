package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationManager;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Hosts one ViewPager. The adapter given to the constructor, or the congregation's adapter named by
 * the "tag" argument, is attached only when the view is inflated, in initFields.
 */
public class PagerFragment extends SherlockFragment {

	private static final String TAG = "Pager Fragment";
	
	protected ViewPager mPager;
	protected FragmentPagerAdapter mAdapter;
	
	// Required empty public constructor
	public PagerFragment() {
		mPager = null;
		mAdapter = null;
	}
	
	public PagerFragment(FragmentPagerAdapter adapter) {
		mPager = null;
		mAdapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager, container, false);
		Activity activity = getActivity();

		initFields(view);
		// Create and register context menu
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);

		return view;
	}
	
	private void initFields(View view) {
		// A fragment the system recreates has no adapter yet; it gets its own from the "tag" argument.
		if (mAdapter == null)
			mAdapter = CongregationManager.get().getFragmentPagerAdapterByName(getFragmentManager(), getArguments().getString("tag"));
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
	}
	
	/**
	 * Before onCreateView this does nothing, because mPager is still null and the adapter is not
	 * stored. The constructor's adapter is attached later instead.
	 */
	public void setAdapter(FragmentPagerAdapter adapter) {
		if (mPager != null)
			mPager.setAdapter(adapter);
	}
}
