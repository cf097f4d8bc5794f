/*
 * Shows one button tab. The tab index comes from the "whichTab" argument, CongregationManager
 * supplies that tab's views, and initFields puts them into the header image and the grid. The
 * argument must be set before onCreateView runs, because initFields reads the index.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationButtonsTab;
import app.torlenix.congregation.controllers.CongregationManager;

import com.actionbarsherlock.app.SherlockFragment;

public class ButtonsFragment extends SherlockFragment {
	private static final String TAG = "Buttons Fragment";
	
	protected Integer mWhichTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buttons, container, false);
		Activity activity = getActivity();

		mWhichTab = getArguments().getInt("whichTab");
		initFields(view);
		
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);
		return view;
	}
	
	private void initFields(View view) {
		// set the resources for the buttons (general images only)
        ImageView genImage = (ImageView) view.findViewById(R.id.genImage);
        
        GridLayout genGridLayout = (GridLayout) view.findViewById(R.id.genGridLayout);
        // The tab gives a drawable resource id for the header image and a list of ready-made
        // button views, which are added to the grid in list order.
        CongregationButtonsTab tab = CongregationManager.get().getViewsForButtonTab(mWhichTab, this.getSherlockActivity());
        
        genImage.setImageDrawable(getResources().getDrawable(tab.mainDrawable));
        for (int i=0; i<tab.buttons.size(); i++) {
        	genGridLayout.addView(tab.buttons.get(i));
        }
		
	}
}
