/*
 * Shows one directory entry from intent extras: name, address, home phone, two cell numbers with
 * text buttons, and children. Each row whose value is empty is hidden. Tapping a phone row places
 * a call and tapping a text button sends a text, both through MainController. The address is
 * geocoded as soon as the activity starts, and onGeocoded keeps the first match. Tapping the
 * address then opens DirectionsActivity with that match's coordinates. If no match exists yet, the
 * tap starts another lookup and tells the user the location is not available.
 */
package app.torlenix.congregation;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.congregation.controllers.MainController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.GeocodeListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class DirectoryEntryActivity extends SherlockFragmentActivity implements GeocodeListener {
	protected static final String TAG = "Main";
	private MainController mController;
	private NetLibController mNetController;
	
	private TextView mName;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mCell;
	private TextView mHerCell;
	private ImageButton mCellSMS;
	private ImageButton mHerCellSMS;
	private TextView mChildren;
	private ImageView mPhoto;
	/**
	 * Stays null until a geocode reports at least one address; the address click handler checks it
	 * before opening directions.
	 */
	private Address mAddrLocation;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        
        mNetController = NetLibController.getInstance(this);
        mController = MainController.getInstance(this);
        
        // These locals are final because the click listeners below capture them.
        final String address = getIntent().getStringExtra("address");
        final String phone = getIntent().getStringExtra("phone");
        final String cell = getIntent().getStringExtra("cell");
        final String herCell = getIntent().getStringExtra("herCell");
        String children = getIntent().getStringExtra("children");
        
        // The lookup starts before any view exists. Its result reaches the screen only through
        // mAddrLocation, which onGeocoded sets.
        mNetController.getAddressLocation(address, this);
        
        setContentView(R.layout.activity_direntry);
        
        mName = (TextView) findViewById(R.id.dirName);
        mAddress = (TextView) findViewById(R.id.dirAddress);
        mPhone = (TextView) findViewById(R.id.dirPhone);
        mCell = (TextView) findViewById(R.id.dirCell);
        mHerCell = (TextView) findViewById(R.id.dirHerCell);
        mCellSMS = (ImageButton) findViewById(R.id.dirCellSMS);
        mHerCellSMS = (ImageButton) findViewById(R.id.dirHerCellSMS);
        mChildren = (TextView) findViewById(R.id.dirChildren);
        mPhoto = (ImageView) findViewById(R.id.dirPhoto);

        mName.setText(getIntent().getStringExtra("name"));
        
        // TextUtils.isEmpty treats a null value and an empty one alike, so a missing extra hides
        // its row. A present value is shown as the label resource, a space, then the value.
        if (!TextUtils.isEmpty(address))
        	mAddress.setText(getResources().getString(R.string.addressLabel) + " " + address);
        else
        	mAddress.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(phone))
        	mPhone.setText(getResources().getString(R.string.phoneLabel) + " " + phone);
        else
        	mPhone.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cell))
        	mCell.setText(getResources().getString(R.string.cellLabel) + " " + cell);
        else {
        	// Each text button belongs to its cell number, so both are hidden together.
        	mCell.setVisibility(View.GONE);
        	mCellSMS.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(herCell))
        	mHerCell.setText(getResources().getString(R.string.herCellLabel) + " " + herCell);
        else {
        	mHerCell.setVisibility(View.GONE);
        	mHerCellSMS.setVisibility(View.GONE);        	
        }
        if (!TextUtils.isEmpty(children))
        	mChildren.setText(getResources().getString(R.string.childrenLabel) + " " + children);
        else
        	mChildren.setVisibility(View.GONE);
        
        mAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddrLocation != null) {
					Intent i = new Intent(DirectoryEntryActivity.this, DirectionsActivity.class);
					// DirectionsActivity passes these extras on to its fragment as arguments.
					i.putExtra("address", address);
					i.putExtra("lat", mAddrLocation.getLatitude());
					i.putExtra("lng", mAddrLocation.getLongitude());
					startActivity(i);
				} else {
					// Restarts the geocode, so a later tap can succeed once onGeocoded has stored
					// a match.
					mNetController.getAddressLocation(address, DirectoryEntryActivity.this);
					Toast.makeText(DirectoryEntryActivity.this, R.string.addrNotAvail, Toast.LENGTH_LONG).show();
				}
			}
        	
        });
        mPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.callPhone(phone);
			}
        	
        });
        mCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.callPhone(cell);
			}
        	
        });
        mHerCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.callPhone(herCell);
			}
        	
        });
        mCellSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.textPhone(cell);
			}
        	
        });
        mHerCellSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.textPhone(herCell);
			}
        	
        });
               
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
	    case android.R.id.home: 
	        NavUtils.navigateUpFromSameTask(this);
	        break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

	@Override
	public void onGeocoded(List<Address> addresses, boolean success) {
		// Only the first address is kept and the success flag is not read. A null or empty list
		// leaves any earlier match in place.
		if (addresses != null && addresses.size() > 0)
    		mAddrLocation = addresses.get(0);
	}
      
}
