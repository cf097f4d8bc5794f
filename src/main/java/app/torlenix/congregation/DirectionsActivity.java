/*
 * Hosts a DirectionsFragment that fills the content area, plus a "Directions" menu action that
 * lists the fragment's route steps in a dialog. The fragment receives this activity's intent
 * extras as its arguments, so whatever the caller sends reaches it. The steps are read from the
 * fragment twice: once to decide whether a dialog can be shown, and again when the dialog is
 * built.
 */
package app.torlenix.congregation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import app.torlenix.congregation.adapters.DirectionsAdapter;
import app.torlenix.congregation.fragments.DirectionsFragment;
import app.torlenix.utils.controllers.GoogleDirectionsController;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class DirectionsActivity extends SherlockFragmentActivity {
	protected static final String TAG = "DirectionsActivity";
	
	private static final int ITEM_DIRECTIONS = 0;
	private static final int DLG_DIRECTIONS = 100;
	
	private DirectionsFragment mMapFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        
        // A fresh fragment is added only on first creation; after a restore, the fragment manager
        // has already re-attached the old one.
        if (savedInstanceState == null) {
        	mMapFragment = new DirectionsFragment();
        	mMapFragment.setArguments(getIntent().getExtras());
        	
        	getSupportFragmentManager().beginTransaction()
        		.add(android.R.id.content, mMapFragment)
        		.commit();
        } else {
        	// The fragment was restored by the system; look it up again
        	mMapFragment = (DirectionsFragment) getSupportFragmentManager()
        		.findFragmentById(android.R.id.content);
        }
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, ITEM_DIRECTIONS, 0, "Directions"); 
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        
        case ITEM_DIRECTIONS:
        	ArrayList<GoogleDirectionsController.GoogleStep> steps = mMapFragment.getSteps();
        	// Until the fragment has route steps, the list is null or empty, and a toast is shown
        	// instead of the dialog.
        	if (steps == null || steps.size() < 1)
        		Toast.makeText(this, R.string.directionsNotReady, Toast.LENGTH_SHORT).show();
        	else
        		showDialog(DLG_DIRECTIONS);
        	break;
	    case android.R.id.home: 
	        NavUtils.navigateUpFromSameTask(this);
	        break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        DirectionsAdapter adapter;
        switch (id) {
        case DLG_DIRECTIONS:
        	ArrayList<GoogleDirectionsController.GoogleStep> steps = mMapFragment.getSteps();
        	adapter = new DirectionsAdapter(this, steps);
            dialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
					}
            		
            	})
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
            break;                                                 
             
        default:
            break;
        }

        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        switch (id) {
        case DLG_DIRECTIONS:
        	// removeDialog drops the cached instance, so the next showDialog rebuilds it in
        	// onCreateDialog with the steps that exist at that time.
        	removeDialog(DLG_DIRECTIONS);
            break;
        default:
            break;
        }
    }
    
}
