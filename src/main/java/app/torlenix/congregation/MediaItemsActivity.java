/*
 * Lists the stored items of one media feed, choosing a video or an audio adapter by the feed name.
 * The media player is released when the activity is destroyed.
 */
package app.torlenix.congregation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.ListView;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.congregation.providers.CongregationProviderManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class MediaItemsActivity extends SherlockActivity {
	protected static final String TAG = "FeedItems";
	
	private MediaItemController mController;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        mController = MediaItemController.getInstance(this);        
        // The extra key here is "feedname" in lower case. Its value must be non-null, because
        // equals is called on it below.
        String feedName = getIntent().getStringExtra("feedname");

        ContentResolver cr = getContentResolver();
        Uri u = CongregationProviderManager.get().getFeedContentUri();
        // No sort order is given, so rows come back in the provider's default order.
        Cursor c = cr.query(u, null, 
    			"feedname=?", new String[]{feedName}, null);
        // Hands the cursor to the activity, which deactivates and requeries it with the activity
        // lifecycle and closes it on destroy.
        startManagingCursor(c);

        // Only the exact name "Videos" gets the video adapter; every other feed name is treated as
        // audio.
        if (feedName.equals("Videos")) {
            VideoFeedItemAdapter listAdapter = new VideoFeedItemAdapter(this, c);
            ListView feedList = (ListView) findViewById(R.id.feedList);
            
            feedList.setAdapter(listAdapter);
        } else {
            AudioFeedItemAdapter listAdapter = new AudioFeedItemAdapter(this, c);
            ListView feedList = (ListView) findViewById(R.id.feedList);
            
            feedList.setAdapter(listAdapter);
        }
        
    }

    @Override
    public void onDestroy() {    	
    	super.onDestroy();
    	// Releases the player held by MediaItemController once this list is gone.
    	mController.releasePlayer();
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
    
}
