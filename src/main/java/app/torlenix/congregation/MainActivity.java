/*
 * Hosts the app's main screen and builds its navigation from the tab list that CongregationManager
 * supplies, either as action-bar tabs or as a side drawer, depending on the configured navigation
 * mode. In tab mode each tab gets a TabListener that creates, attaches and detaches its fragment.
 * In drawer mode each tab becomes a DrawerEntry, and selectItem turns the entry's fragment class
 * and argument bundle into the fragment shown in the content area. Each tab type maps to a
 * fragment class and a bundle with keys such as url, feed and tabType; audio, video and directory
 * feeds also register a user mapping with Feed under a derived feed name. The quick-contact menu
 * item goes through a password dialog, a list picker or straight to a send intent; a chosen list
 * URL reaches onDone, whose fetched text comes back through onDoneDownloadingUrlContent as BCC
 * addresses.
 */
package app.torlenix.congregation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.adapters.DrawerAdapter;
import app.torlenix.congregation.adapters.DrawerEntry;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationDialogListener;
import app.torlenix.congregation.controllers.CongregationInterface.CongregationFeatures;
import app.torlenix.congregation.controllers.CongregationInterface.TabType;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationQuickContact;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.congregation.fragments.ButtonsFragment;
import app.torlenix.congregation.fragments.CongregationDialogFragment;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.HomeFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.controllers.NotificationsController;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.GetUrlContentTask;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.utils.WordPressFragment;
import app.torlenix.utils.WorldWeatherFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends SherlockFragmentActivity 
	implements DownloadInterface, XmlRpcResultInterface, UrlContentInterface, CongregationDialogListener
{
	/**
	 * Log tag for every message this activity writes.
	 */
	protected static final String TAG="Main";
	
	/**
	 * Bundle key under which onSaveInstanceState stores the selected navigation index; onCreate
	 * reads it back only in tab mode.
	 */
	public static String ACTIVE_TAB="activeTab";
	/**
	 * Keeps the refresh item created in onCreateOptionsMenu, which hides it right after adding it.
	 */
	private MenuItem mRefresh;
	/**
	 * Menu item ids checked in onOptionsItemSelected; the home button arrives there as
	 * android.R.id.home instead.
	 */
	private static final int ITEM_REFRESH=0, ITEM_QUICK_CONTACT=1;
	
	// Dialog ids
	private static final int DIALOG_NO_NETWORK=100;
	private static final int DIALOG_SELECT_QUICK_CONTACT_LIST=102;
	/**
	 * DIALOG_NO_NETWORK and the list picker are built in onCreateDialog, while the password id is
	 * passed in a dialog fragment's arguments and never reaches onCreateDialog.
	 */
	private static final int DIALOG_QUICK_CONTACT_PASSWORD=103;
	
	// Navigation drawer
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Entries in drawer order; a position in this list is the ListView position that selectItem
	 * reads, with Home always at 0.
	 */
	private ArrayList<DrawerEntry> mDrawerList;
	
	/**
	 * Push settings read at creation; null turns push off, and every notification call in the
	 * lifecycle methods is then skipped.
	 */
	private HashMap<String, String> pushWooshMap=null;

	private NetLibController mNetController;
	private MainController mController;
	private NotificationsController mNotifController;
	
	/**
	 * Null when there are no quick-contact settings; the menu item is then never added.
	 */
	private CongregationQuickContact quickContactDetails=null;

	/**
	 * Starts at 0, so the drawer opens on the Home entry; it changes only when a fragment or
	 * runnable entry is actually shown.
	 */
	private int mPosition=0; //currently selected fragment position
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before the menu exists, because onCreateOptionsMenu runs later and decides from
		// this field whether to add the quick-contact item.
		quickContactDetails=CongregationManager.get().getQuickContactDetails();
		
		super.onCreate(savedInstanceState);
		
		// Only NAVIGATION_MODE_TABS and NAVIGATION_MODE_STANDARD are acted on below; any other
		// value builds no navigation at all.
		int navMode = CongregationManager.get().getNavigationMode();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
		actionBar.setNavigationMode(navMode);
		
		// Kept for the Retry button of the no-network dialog, which asks it whether the network is
		// back.
		mNetController = NetLibController.getInstance(this);
		
		mController = MainController.getInstance(this);
		mNotifController = new NotificationsController(this, mController);
		pushWooshMap = CongregationManager.get().getPushWooshValues();
		if ( pushWooshMap != null )
		{
			// Receivers registered here are unregistered in onPause and registered again in
			// onResume.
			mNotifController.registerReceivers();
			mNotifController.start(pushWooshMap.get("APP_ID"), pushWooshMap.get("SENDER_ID"));
		}
		
		// Must come before the drawer setup, because setupDrawer looks up left_drawer and
		// drawer_layout in this layout.
		setContentView(R.layout.activity_main);
		
		if(navMode == ActionBar.NAVIGATION_MODE_TABS)
			createTabs(getSupportActionBar());
		else if(navMode == ActionBar.NAVIGATION_MODE_STANDARD) //drawer
		{
			mDrawerList = new ArrayList<DrawerEntry>();
			// The order is required: createDrawerList fills mDrawerList, setupDrawer binds it to
			// the ListView and assigns drawerLayout, and only then can selectItem read the entry
			// from the adapter and close the drawer.
			createDrawerList(actionBar);
			setupDrawer();
			// The home button shows the drawer toggle's indicator and opens the drawer.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			selectItem(mPosition);
        }
		
		// The tabs already exist at this point, so the saved index can be selected; in drawer mode
		// the saved value is ignored.
		if(savedInstanceState != null) 
			if(actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
				actionBar.setSelectedNavigationItem(savedInstanceState.getInt(ACTIVE_TAB));
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState)
	{
        // drawerToggle exists only in drawer mode, hence the null checks here and in
        // onConfigurationChanged.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle != null) drawerToggle.syncState();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Pass any configuration change to the drawer toggle
	    if(drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onResume() {
		
        super.onResume();
        
        // Pairs with the unregister call in onPause, so receivers are active only while the
        // activity is in the foreground.
        if ( pushWooshMap != null ) mNotifController.registerReceivers();
    }
 
    @Override
    public void onPause() {
        super.onPause();
 
        if ( pushWooshMap != null ) mNotifController.unregisterReceivers();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
 
        // Notification intents delivered to the already running activity are handed to the
        // notifications controller.
        if ( pushWooshMap != null ) mNotifController.onNewIntent(intent);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stored in both modes, although onCreate restores it only for tabs.
		outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		//Create the reload feed button
		mRefresh = menu.add(Menu.NONE, ITEM_REFRESH, Menu.NONE, "Refresh");
		
		// The quick-contact item is added only when settings exist; without it, ITEM_QUICK_CONTACT
		// can never be selected.
		if ( quickContactDetails != null )
			menu.add(Menu.NONE, ITEM_QUICK_CONTACT, Menu.NONE, "Quick Contact");
		
	    mRefresh.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			// Refresh is consumed with no action, so it falls to the final return true.
			case ITEM_REFRESH:
				break;
				
			case ITEM_QUICK_CONTACT:
				// A non-empty password opens the password dialog fragment, retained across
				// configuration changes and tagged "quick-contact". Otherwise, lists open the
				// picker, and with neither the send intent starts with no BCC list.
				if(quickContactDetails != null)
				{
					if(!TextUtils.isEmpty(quickContactDetails.password)) //we will get password from dialog
					{
						Bundle args = new Bundle();
						args.putInt("id", DIALOG_QUICK_CONTACT_PASSWORD);
						CongregationDialogFragment dialog = new CongregationDialogFragment();
						dialog.setArguments(args);
						dialog.setRetainInstance(true);
						dialog.show(getSupportFragmentManager(), "quick-contact");
					}
					else if(quickContactDetails.availableLists != null && quickContactDetails.availableLists.size() > 0)
						showDialog(DIALOG_SELECT_QUICK_CONTACT_LIST);
					else //no lists available send to default email
						startQuickContactIntent(null);
				}
				break;
				
			case android.R.id.home:
				// In drawer mode home toggles the drawer; in both modes the item is still passed
				// to super, whose result is returned.
				int navMode = CongregationManager.get().getNavigationMode();
				
				if(navMode == ActionBar.NAVIGATION_MODE_STANDARD) //drawer
				{
					if(drawerLayout.isDrawerOpen(drawerList))
						drawerLayout.closeDrawer(drawerList);
					else
						drawerLayout.openDrawer(drawerList);
				}
				
		        return super.onOptionsItemSelected(item);
				
			default: 
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	private void startQuickContactIntent(String[] bccList)
	{
		// Builds a plain-text send intent from the quick-contact subject and message. Example: an
		// email set plus a two-line list gives one To address and two BCC addresses; no email and
		// a null bccList only log an error, and the intent still starts with no recipients.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, quickContactDetails.subject);
		i.putExtra(Intent.EXTRA_TEXT, quickContactDetails.message);
		if(!TextUtils.isEmpty(quickContactDetails.email))
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {quickContactDetails.email});
		else if(bccList == null)
			Log.e(TAG, "No email or bcc list specified for quick contact option!");
		
		if(bccList != null)
			i.putExtra(Intent.EXTRA_BCC, bccList);
		
		startActivity(i);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		switch(id)
		{
			// OK always closes this dialog; Retry leaves it open until NetLibController reports a
			// network.
			case DIALOG_NO_NETWORK:
				return new AlertDialog.Builder(this)
					.setTitle(R.string.noNetworkTitle)
					.setMessage(R.string.noNetworkMessage)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only close once the network is back
							if(mNetController.isNetworkAvailable())
								dialog.dismiss();
						}
					})
					.create();
			case DIALOG_SELECT_QUICK_CONTACT_LIST:
				// Picking a list fetches its addresses, as the password dialog does.
				final String[] names = quickContactDetails.availableLists.keySet().toArray(new String[0]);
				return new AlertDialog.Builder(this)
					.setTitle(R.string.pickListTitle)
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The map value for the chosen name is passed to onDone as the URL to
							// fetch.
							onDone(quickContactDetails.availableLists.get(names[which]));
						}
					})
					.create();
			default:
				return null;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		switch(id)
		{
			case DIALOG_NO_NETWORK:
				// Removes the dialog from the activity's managed set, so a later showDialog for it
				// goes back through onCreateDialog.
				removeDialog(DIALOG_NO_NETWORK);
				break;
			default:
				break;
		}
	}

	private void createDrawerList(ActionBar actionBar)
	{
		//Home. Always displayed.
		mDrawerList.add(makeDrawerEntry(R.string.mainHome, R.drawable.drawer_home, HomeFragment.class, null, true));
		
		//Now, lets figure out what these tabs are for realz
		ArrayList<Integer> tabList = CongregationManager.get().getAvailableTabs();
		
		for(Integer tabNum: tabList)
		{
			Pair<String, TabType> tabInfo = CongregationManager.get().getTabContent(tabNum);
			// tabNum is a string resource id: its text is the tab title, and an empty text falls
			// back to "Tab " plus the id.
			String tabName = getResources().getString(tabNum);
			if(TextUtils.isEmpty(tabName))
				tabName = "Tab " + tabNum.toString();
			
			// A fresh bundle per tab becomes that entry's fragment arguments; a tab without
			// content is only logged and skipped.
			Bundle bundle = new Bundle();
			
			if(tabInfo == null)
			{
				Log.d(TAG, "Tab is null for " + tabNum);
				continue;
			}
			
			switch(tabInfo.second)
			{
				case FEED_URL:
				case AUDIO_FEED:
				case VIDEO_FEED: //we can use the same fragment with different arguments here
					// Example: an AUDIO_FEED tab titled "Sermons" gives "AUDIO_FEED_Sermons" with
					// the audio adapter's mapping; a FEED_URL tab gets a name but no mapping.
					String feedName = tabInfo.second.toString() + "_" + tabName;
					if( tabInfo.second == TabType.AUDIO_FEED )
						Feed.setUserMapping(feedName, AudioFeedItemAdapter.getUserMapping());
					else if( tabInfo.second == TabType.VIDEO_FEED )
						Feed.setUserMapping(feedName, VideoFeedItemAdapter.getUserMapping());
					bundle.putSerializable("tabType", tabInfo.second);
					bundle.putString("feed", feedName);
					bundle.putString("url", tabInfo.first);
					mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_av, FeedFragment.class, bundle, true));
					break;
				case WEB_URL:
					bundle.putString("url", tabInfo.first);
					mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_web, WebFragment.class, bundle, true));
					break;
				case DIRECTORY_FEED:
					// Directory feeds are named "dir_" plus the title, for example "dir_Members".
					feedName = "dir_" + tabName;
					
					Feed.setUserMapping(feedName, DirectoryAdapter.getUserMapping());
					
					bundle.putString("feed", feedName);
					bundle.putString("url", tabInfo.first);
					mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_directory, DirectoryFeedFragment.class, bundle, true));
					break;
				case WEATHER:
					// Without the weather feature the tab gets no entry. With it, lat and lng are
					// left out when there is no location, query and key are left out when there is
					// no weather data, and userAgent is always set.
					if(CongregationManager.get().hasFeature(CongregationFeatures.WEATHER))
					{
						Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();
						Pair<String, String> wwData = CongregationManager.get().getWorldWeatherData();
						
						if(location != null)
						{
							bundle.putDouble("lat", location.second.latitude);
							bundle.putDouble("lng", location.second.longitude);
						}
						if(wwData != null)
						{
							bundle.putString("query", wwData.first);
							bundle.putString("key", wwData.second);
						}
						
						bundle.putString("userAgent", CongregationManager.get().getUserAgent());
						
						mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_weather, WorldWeatherFragment.class, bundle, true));
					}
					break;
				case PDF:
					bundle.putString("url", tabInfo.first);
					// PDFs reuse WebFragment, told by isPDF to treat the URL as a document.
					bundle.putBoolean("isPDF", true);
					mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_document, WebFragment.class, bundle, true));
					break;
				case WORDPRESS:
					bundle.putString("url", tabInfo.first);
					mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_web, WordPressFragment.class, bundle, true));
					break;
				default:
					// BUTTONS has no drawer case and ends here, like any other unsupported type:
					// it is logged and no entry is added.
					Log.d(TAG, "Tab " + tabNum + ": " + tabInfo.second.toString() + " is not supported");
			}
		}
	}
	
	private void createTabs(ActionBar actionBar)
	{
		// Sets tab mode itself, so it works without the caller setting the mode first.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		//Add default home view
		actionBar.addTab(
				actionBar.newTab()
					.setText("Home")
					.setTabListener(new TabListener<HomeFragment>(
							this, "Home", HomeFragment.class))
					);
		
		//Now, lets figure out what these tabs are for realz
		ArrayList<Integer> tabList = CongregationManager.get().getAvailableTabs();
		
		for(Integer tabNum: tabList)
		{
			Pair<String, TabType> tabInfo = CongregationManager.get().getTabContent(tabNum);
			String tabName = getResources().getString(tabNum);
			if(TextUtils.isEmpty(tabName))
				tabName = "Tab " + tabNum.toString();
			
			Bundle bundle = new Bundle();
			
			if(tabInfo == null)
			{
				Log.d(TAG, "Tab is null for " + tabNum);
				continue;
			}
			
			switch(tabInfo.second)
			{
				case FEED_URL:
				case AUDIO_FEED:
				case VIDEO_FEED: //we can use the same fragment with different arguments here
					String feedName = tabInfo.second.toString() + "_" + tabName;
					if( tabInfo.second == TabType.AUDIO_FEED )
						Feed.setUserMapping(feedName, AudioFeedItemAdapter.getUserMapping());
					else if( tabInfo.second == TabType.VIDEO_FEED )
						Feed.setUserMapping(feedName, VideoFeedItemAdapter.getUserMapping());
					bundle.putSerializable("tabType", tabInfo.second);
					bundle.putString("feed", feedName);
					bundle.putString("url", tabInfo.first);
					// The tab title also serves as the fragment tag through which TabListener
					// finds a restored fragment.
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<FeedFragment>(
										this, tabName, FeedFragment.class, bundle))
								);
					break;
				case WEB_URL:
					bundle.putString("url", tabInfo.first);
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<WebFragment>(
										this, tabName, WebFragment.class, bundle))
								);
					break;
				case DIRECTORY_FEED:
					feedName = "dir_" + tabName;
					
					Feed.setUserMapping(feedName, DirectoryAdapter.getUserMapping());
					
					bundle.putString("feed", feedName);
					bundle.putString("url", tabInfo.first);
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<DirectoryFeedFragment>(
										this, tabName, DirectoryFeedFragment.class, bundle))
								);
					break;
				case PDF:
					bundle.putString("url", tabInfo.first);
					bundle.putBoolean("isPDF", true);
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<WebFragment>(
										this, tabName, WebFragment.class, bundle))
								);
					break;
				case WEATHER:
					if(CongregationManager.get().hasFeature(CongregationFeatures.WEATHER))
					{
						Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();
						Pair<String, String> wwData = CongregationManager.get().getWorldWeatherData();
						
						if(location != null)
						{
							bundle.putDouble("lat", location.second.latitude);
							bundle.putDouble("lng", location.second.longitude);
						}
						if(wwData != null)
						{
							bundle.putString("query", wwData.first);
							bundle.putString("key", wwData.second);
						}
						
						bundle.putString("userAgent", CongregationManager.get().getUserAgent());
						actionBar.addTab(
								actionBar.newTab()
									.setText(tabName)
									.setTabListener(new TabListener<WorldWeatherFragment>(
											this, tabName, WorldWeatherFragment.class, bundle))
									);
					}
					break;
				case BUTTONS:
					// tabInfo.first must hold a decimal integer here, or Integer.valueOf throws
					// NumberFormatException and tab creation stops.
					bundle.putInt("whichTab", Integer.valueOf(tabInfo.first));
					
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<ButtonsFragment>(
										this, tabName, ButtonsFragment.class, bundle))
								);
					break;
				case WORDPRESS:
					bundle.putString("url", tabInfo.first);
					actionBar.addTab(
							actionBar.newTab()
								.setText(tabName)
								.setTabListener(new TabListener<WordPressFragment>(
										this, tabName, WordPressFragment.class, bundle))
								);
					break;
				default:
					Log.d(TAG, "Tab " + tabNum + ": " + tabInfo.second.toString() + " is not supported");
			}
		}
	}
	
	private void setupDrawer()
	{
		// The adapter is built over mDrawerList, so entries must be added before this call.
		DrawerAdapter adapter = new DrawerAdapter(this, R.layout.drawer_list_item, mDrawerList);
		
		// Get the ListView reference and hook up an adapter
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(adapter);
		
		// Set the listener and list item click behavior
	    drawerList.setOnItemClickListener(
	        new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	            {
	            	// drawerLayout is assigned further down in this method, which finishes before
	            	// any click can arrive.
	            	selectItem(pos);
	            	drawerLayout.closeDrawer(drawerList);
	            }
        });
        
		// Allow nav items to show in action bar
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    // Opening or closing the drawer redraws the options menu.
	    drawerToggle = new ActionBarDrawerToggle(
	    		this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
         @Override
         public void onDrawerClosed(View drawerView) {
        	 supportInvalidateOptionsMenu();
         }

         @Override
         public void onDrawerOpened(View drawerView) {
        	 supportInvalidateOptionsMenu();
         }
       };
     drawerLayout.setDrawerListener(drawerToggle);
	    
	}
	
	private void selectItem(int position)
	{
		// The entry is read through the adapter at the clicked position; a null entry is ignored.
		DrawerEntry entry = (DrawerEntry) drawerList.getAdapter().getItem(position);
		if(entry == null) return;
		
		// Runnable entries run in place of showing a fragment, and only mPosition is updated.
		if(entry.runnable != null)
		{
			entry.runnable.run();
			mPosition = position;
			return;
		}
		
		Class<?> clazz = entry.activity;
		
		if(clazz == null)
		{
			Toast.makeText(this, R.string.cannotStartFragment, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Activity classes start a separate screen; mPosition and the checked item stay as they
		// were.
		if( Activity.class.isAssignableFrom(clazz) )
		{
			Intent i = new Intent(this, clazz);
			startActivity(i);
			return;
		}
		
		Fragment fragment = null;
		try
		{
			// Needs an accessible no-argument constructor; on failure the stack trace is printed
			// and the current fragment stays.
			fragment = (Fragment) clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		if(fragment == null)
			return;
		
		mPosition = position;

		setFragment(position, entry, fragment);
	}
	
	private void setFragment(int position, DrawerEntry entry, Fragment fragment)
	{
		// Every drawer fragment receives the argument bundle of its entry.
		fragment.setArguments(entry.args);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes whatever is in main_content, so only one drawer fragment is shown at a
		// time; tab fragments use android.R.id.content instead.
		fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
		
		// Marks the row, shows the entry title as the action bar subtitle and closes the drawer.
		drawerList.setItemChecked(position, true);
		getSupportActionBar().setSubtitle(entry.title);
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * The int overloads read the title from a string resource, while the String overloads take it
	 * as given. The runnable overloads set activity to null and leave args unset, so selectItem
	 * runs the runnable instead.
	 */
	private DrawerEntry makeDrawerEntry(int id, Integer icon, Runnable runnable, boolean enabled)
	{
		DrawerEntry entry = new DrawerEntry();
		entry.imagePath = null;
		entry.title = getString(id);
		entry.icon = icon;
		entry.activity = null;
		entry.runnable = runnable;
		entry.enabled = enabled;
		return entry;
	}
	
	private DrawerEntry makeDrawerEntry(int id, Integer icon, Class activity, Bundle args, boolean enabled)
	{
		DrawerEntry entry = new DrawerEntry();
		entry.imagePath = null;
		entry.title = getString(id);
		entry.icon = icon;
		entry.activity = activity;
		entry.args = args;
		entry.runnable = null;
		entry.enabled = enabled;
		return entry;
	}
	
	private DrawerEntry makeDrawerEntry(String title, Integer icon, Runnable runnable, boolean enabled)
	{
		DrawerEntry entry = new DrawerEntry();
		entry.imagePath = null;
		entry.title = title;
		entry.icon = icon;
		entry.activity = null;
		entry.runnable = runnable;
		entry.enabled = enabled;
		return entry;
	}
	
	private DrawerEntry makeDrawerEntry(String title, Integer icon, Class activity, Bundle args, boolean enabled)
	{
		DrawerEntry entry = new DrawerEntry();
		entry.imagePath = null;
		entry.title = title;
		entry.icon = icon;
		entry.activity = activity;
		entry.args = args;
		entry.runnable = null;
		entry.enabled = enabled;
		return entry;
	}
	
	/**
	 * Gives each action-bar tab one fragment, created on first selection and then detached and
	 * reattached, so its state survives switching tabs.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener
	{
		protected final SherlockFragmentActivity mActivity;
		protected final String mTag;
		protected final Class<T> mClass;
		protected final Bundle mArgs;
		protected Fragment mFragment;

		public TabListener(SherlockFragmentActivity activity, String tag, Class<T> clazz)
		{
			this(activity, tag, clazz, null);
		}

		public TabListener(SherlockFragmentActivity activity, String tag, Class<T> clazz, Bundle args)
		{
			mActivity = activity;
			mTag = tag;
			mClass = clazz;
			mArgs = args;

			// Check to see if we already have a fragment for this tab, 
			// probably from a previously saved state.  If so, deactivate it,
			// because our initial state is that a tab isn't shown.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
			// A fragment restored under the same tag is detached, so it is hidden until
			// onTabSelected reattaches it.
			if ( (mFragment != null) && (!mFragment.isDetached()) )
			{
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft)
		{
			if (mFragment == null)
			{
				// Fragment.instantiate passes mArgs as the arguments; later selections reattach
				// this same instance instead of creating another.
				mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
				if(ft != null) ft.add(android.R.id.content, mFragment, mTag);
			}
			else if(ft != null) ft.attach(mFragment);
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft)
		{
			if (mFragment != null && ft != null)
			{
				// Detaching keeps the fragment in the manager, so the next onTabSelected can
				// attach it again.
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft)
		{
		}
	}

	// Download and XMLRPC Interface
	@Override
	public void onDownloadProgressUpdate(double percent) { }
	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean result,
			int itemSaved) { }
	@Override
	public void onDoneDownloading(String url, Boolean result) { }
	@Override
	public void onRpcDone(String name, int statusCode, XmlRpcResponseObject response)
	{ 
		Log.d(TAG, "XmlRpc " + name + " gave status: " + statusCode);
	}
	
	//URL Content interface
	@Override
	public void onUrlContentProgressUpdate(double percent)
	{
		
	}
	
	@Override
	public void onDoneDownloadingUrlContent(String url, String content)
	{
		if(!TextUtils.isEmpty(content))
		{
			String[] bccList = content.split("\n");
			startQuickContactIntent(bccList);
		}
		else
		{
			Toast.makeText(this, R.string.cannotGetContactList, Toast.LENGTH_SHORT).show();
		}
	}

	//Quick contact dialog interface
	@Override
	public void onDone(String result)
	{
		// Stops with a toast when there is no network. Otherwise result is fetched as a URL by a
		// GetUrlContentTask, with this activity as its UrlContentInterface listener, and the text
		// arrives at onDoneDownloadingUrlContent.
		NetLibController controller = NetLibController.getInstance(this);
		
		if(!controller.isNetworkAvailable())
		{
			Toast.makeText(this, R.string.noNetworkForQuickList, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Toast.makeText(this, R.string.gettingList, Toast.LENGTH_LONG).show();
		GetUrlContentTask task = new GetUrlContentTask(this, result, this);
		task.execute();
	}
}
