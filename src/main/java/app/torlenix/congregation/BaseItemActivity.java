/*
 * Lists the items of one named feed from a content provider, newest first, and refreshes that feed
 * over the network at start and on demand. The intent supplies the feed name, URL and format.
 * setAdapterCursor requeries the stored rows into a single BaseItemAdapter. doRefresh asks
 * NetLibController to download the feed, which reports back through the DownloadInterface
 * callbacks. onDoneDownloadingFeed closes the loop by re-enabling the refresh action and
 * requerying, so new rows appear once stored. Without a network, a managed dialog offers a retry.
 */
package app.torlenix.congregation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.adapters.BaseItemAdapter;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.DownloadInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class BaseItemActivity extends SherlockActivity implements DownloadInterface {
	protected static final String TAG = "Base Item";
	
	private static final int ITEM_REFRESH = 0;	
	private static final int DIALOG_NO_NETWORK = 100;
	
	private BaseItemAdapter mAdapter = null;
	private NetLibController mNetController;
	
	private ListView mFeedList;	
	private MenuItem mRefreshItem = null;
	private String mFeedName;
	private String mUrl;
	private NetLibController.FeedFormat mFeedFormat = NetLibController.FeedFormat.RSS;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));        

        mFeedName = getIntent().getStringExtra("feedName");
        mUrl = getIntent().getStringExtra("url");
        // Replaces the RSS default with the intent value. If the extra is absent this becomes
        // null, and no link content field is set on the adapter.
        mFeedFormat = (NetLibController.FeedFormat) getIntent().getSerializableExtra("feedFormat");
        
        setContentView(R.layout.activity_feed);

    	mFeedList = (ListView) findViewById(R.id.feedList);
    	
		mNetController = NetLibController.getInstance(this);
		
        // The adapter is built here, but the list only receives it in onResume, which always
        // follows onCreate.
        setAdapterCursor();
    	doRefresh();
        
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	setAdapterCursor();
    	// The adapter is set on the list on every resume, so rows requeried just before are shown.
    	mFeedList.setAdapter(mAdapter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	mRefreshItem = menu.add(0, ITEM_REFRESH, 0, R.string.action_refresh);
    	mRefreshItem.setIcon(R.drawable.ic_menu_refresh)
    		.setTitle(R.string.action_refresh)
    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        
        case ITEM_REFRESH:
        	// The item stays disabled while a download runs; onDoneDownloadingFeed re-enables it.
        	if (mNetController.isNetworkAvailable())
        		mRefreshItem.setEnabled(false);
        	doRefresh();
        	break;
	    case android.R.id.home: 
	        NavUtils.navigateUpFromSameTask(this);
	        break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }  
    
    @SuppressLint("NewApi")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_NO_NETWORK:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.noNetworkTitle)
                .setMessage(R.string.noNetworkMessage)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.retry,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            	// Retry acts only when the network is back; otherwise the dialog
                            	// stays open so the user can try again.
                            	if (mNetController.isNetworkAvailable())
                            	{
                            		doRefresh();
                            		dialog.dismiss();
                            	}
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
        case DIALOG_NO_NETWORK:
        	// removeDialog drops the cached instance, so the next showDialog call builds the
        	// dialog again through onCreateDialog.
        	removeDialog(DIALOG_NO_NETWORK);
            break;
        default:
            break;
        }
    }
    
	/**
	 * Without a network this only shows the no-network dialog. With one, it shows a toast and
	 * requests the feed with the app's user agent, passing this activity as the callback.
	 */
	private void doRefresh()
	{
    	if (!mNetController.isNetworkAvailable())
    		showDialog(DIALOG_NO_NETWORK);
    	else
    	{
	    	Toast.makeText(this, R.string.retrieveFeed, Toast.LENGTH_SHORT).show();
	    	String ua = CongregationManager.get().getUserAgent();
	    	mNetController.getFeedItems(mFeedName, mUrl, mFeedFormat, ua, this);
    	}
	}
    
	private void setAdapterCursor() {
		ContentResolver cr = getContentResolver();
		Uri u = CongregationManager.get().getFeedContentUri();
		// Rows must match feedname exactly and are sorted by pubDate descending, so the newest
		// item comes first.
		Cursor c = cr.query(u, null, "feedname=?", new String[] {mFeedName}, "pubDate DESC");
		
		// The adapter is created only once. Its link content field depends on the format: RSS
		// reads "description", ATOM reads "content", and any other format sets none. Later calls
		// only swap in the new cursor.
		if (mAdapter == null) {
			mAdapter = new BaseItemAdapter(this, c, true);
			if (mFeedFormat == NetLibController.FeedFormat.RSS)
				mAdapter.setLinkContentField("description");
			else if (mFeedFormat == NetLibController.FeedFormat.ATOM)
				mAdapter.setLinkContentField("content");
		} else {
			mAdapter.setCursors(c);
		}
	}
    
	@Override
	public void onDownloadProgressUpdate(double progress) {
		
	}

	@Override
	public void onDoneDownloading(String path, Boolean result) {
		
	}
	
	@Override
	public void onDoneDownloadingFeed(String name, Boolean result, int items) {
		// Runs when a feed download ends, whatever the result or item count. The menu item may
		// still be null if the menu has not been created yet.
		if (mRefreshItem != null)
			mRefreshItem.setEnabled(true);
		
		setAdapterCursor();
	}
    
}
