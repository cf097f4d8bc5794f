package app.torlenix.netlib.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Pair;

import app.torlenix.netlib.models.FeedInterface;
import app.torlenix.netlib.models.MediaInterface;
import app.torlenix.netlib.models.XmlRpcInterface;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.GeocodeListener;
import app.torlenix.netlib.tasks.GeocodeTask;
import app.torlenix.netlib.tasks.GetFileTask;
import app.torlenix.netlib.tasks.GetUrlContentTask;
import app.torlenix.netlib.tasks.OpenWeatherInterface;
import app.torlenix.netlib.tasks.OpenWeatherTask;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.netlib.tasks.WorldWeatherInterface;
import app.torlenix.netlib.tasks.WorldWeatherTask;
import app.torlenix.netlib.tasks.XMLDownloadTask;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.netlib.tasks.XmlRpcTask;

import java.io.InputStream;

/**
 * Singleton front end for the library's async network tasks. Most calls check connectivity first
 * and start nothing when offline.
 */
@SuppressWarnings("unused")
public class NetLibController {

	/**
	 * All supported feed formats for parsing
	 * currently only RSS or ATOM
	 *
	 */
	public enum FeedFormat {
		RSS, ATOM,
	}

	/**
	 * Registration status for push notifications
	 *
	 */
	public enum Registration {
		NONE,		//nothing happened yet
		EXPIRED,	//status is expired
		ACTIVE,		//it's been registered
	}
		
	private static NetLibController mInstance = null;
	private Context mContext;
	
	/**
	 * Constructor for the module
	 * @param context - the context to use
	 */
	private NetLibController(Context context) {
		mContext = context;
	}

	/**
	 * Returns a single instance to the controller
	 * @param context - the context to use
	 * @return single private instance
	 */
	public static NetLibController getInstance(Context context) {
		// Only the first caller's context is kept for the rest of the process, and later arguments
		// are ignored. Tasks that take a context receive its application context.
		if (mInstance == null)
			mInstance = new NetLibController(context);
		
		return mInstance;
	}

	/**
	 * Determines whether a network connection is available or not
	 * @return true if a network connection is available
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		return (networkInfo != null && networkInfo.isConnected());
	}
	
	/**
	 * Get if the specified type of network connectivity is available
	 * @param type - int type taken from Connectivity Manager
	 * @return whether network type is connected
	 */
	public boolean isNetworkTypeAvailable(int type) {
		ConnectivityManager cm =
				(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getNetworkInfo returns null for a type the device does not support, which counts as not
		// available.
		NetworkInfo networkInfo = cm.getNetworkInfo(type);

		return (networkInfo != null && networkInfo.isConnected());
	}
	
	/**
	 * Determines whether a content uri item list is empty
	 * @param itemsUri - the uri to the content cursor
	 * @return true if the item list is empty and false otherwise
	 */
	public boolean isItemListEmpty(Uri itemsUri) {
		// Starts true so that a null cursor counts as an empty list.
		boolean empty = true;
		ContentResolver cr = mContext.getContentResolver();

		/* If there are no items yet */
		Cursor c = cr.query(itemsUri, null, null, null, null);
		if (c != null) {
			// moveToFirst is false on an empty cursor, so getCount is checked only when a row
			// exists.
			if (c.moveToFirst()) {
				if (c.getCount() > 0)
					empty = false;
			}
			// The cursor is closed on every non-null path. An exception thrown by query propagates
			// to the caller.
			c.close();
		}
		
		return empty;
	}
	
	/**
	 * Download a feed of xml content
	 * @param feedName - the name of the feed
	 * @param xmlUrl - the xml url of the feed
	 * @param userAgent - the user agent passed to the server
     * @param listener - a callback interface to alert when completed
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */
	public boolean getFeedItems(String feedName, String xmlUrl, String userAgent, DownloadInterface listener) {
		// The overloads pass nulls down the chain until the six-argument version does the work.
		return getFeedItems(feedName, xmlUrl, userAgent, listener, null);
	}
	
	/**
	 * Download a feed of xml contents
	 * @param feedName - the name of the feed
	 * @param xmlUrl - the xml url of the feed
	 * @param format - the format of the feed (e.g. feed format information - RSS, etc.)
	 * @param userAgent - the user agent passed to the server
     * @param listener - a callback interface to alert when completed
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */
	public boolean getFeedItems(String feedName, String xmlUrl, FeedFormat format, String userAgent,
			DownloadInterface listener) {
		return getFeedItems(feedName, xmlUrl, format, userAgent, listener, null);
	}
	
	/**
	 * Download a feed of xml contents
	 * @param feedName - the name of the feed
	 * @param xmlUrl - the xml url of the feed
	 * @param userAgent - the user agent passed to the server
     * @param listener - a callback (notification) to the network manager when done downloading
	 * @param intf - a callback interface to work with any extra feed information
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */
	public boolean getFeedItems(String feedName, String xmlUrl, String userAgent,
							DownloadInterface listener, FeedInterface intf) {
		// A null format is passed on to XMLDownloadTask unchanged.
		return getFeedItems(feedName, xmlUrl, null, userAgent, listener, intf);
	}

	/**
	 * Download a feed of xml contents
	 * @param feedName - the name of the feed
	 * @param xmlUrl - the xml url of the feed
	 * @param format - the format of the feed (e.g. feed format information - RSS, etc.)
	 * @param userAgent - the user agent passed to the server
     * @param listener - a callback (notification) to the network manager when done downloading
	 * @param intf - a callback interface to work with any extra feed information
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */
	public boolean getFeedItems(String feedName, String xmlUrl, FeedFormat format, String userAgent,
		DownloadInterface listener, FeedInterface intf) {
		// When offline this returns false and creates no task, so the listener is never called.
		// Callers must handle that case themselves.
		if (!isNetworkAvailable())
			return false;
		
		/* Execute async task */
		XMLDownloadTask feedTask = new XMLDownloadTask(mContext.getApplicationContext(),
                feedName, xmlUrl, format, intf, listener);
		// The user agent is the task's execute argument, not a constructor argument.
		feedTask.execute(userAgent);

		return true;
	}
	
	/**
	 * Parse a feed of xml contents from a stream
	 * @param feedName - the name of the feed
	 * @param xmlFile - a file as a stream to parse
     * @param listener - a callback (notification) to the network manager when done parsing
	 * @return always true
	 */
	public boolean getFeedItems(String feedName, InputStream xmlFile, DownloadInterface listener) {
		return getFeedItems(feedName, xmlFile, listener, null);
	}
	
	/**
	 * Parse a feed of xml contents from a stream
	 * @param feedName - the name of the feed
	 * @param xmlFile - a file as a stream to parse
     * @param listener - a callback (notification) to the network manager when done parsing
	 * @param intf - a callback interface to work with any extra feed information
	 * @return always true
	 */
	public boolean getFeedItems(String feedName, InputStream xmlFile, DownloadInterface listener,
								FeedInterface intf) {
		/* Execute async task */
		XMLDownloadTask feedTask = new XMLDownloadTask(mContext.getApplicationContext(),
				feedName, xmlFile, intf, listener);
		// Parsing a stream needs no network, so there is no connectivity check and the result is
		// always true.
		feedTask.execute();

		return true;
	}
	
	/**
	 * Download file from a specified url to a device
	 * @param url: the url to receive the file from
	 * @param intf - a class implementing MediaInterface so saved files are saved to the Media database
     * @param listener - a callback (notification) to the network manager when done downloading	 
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */
	public boolean getMediaFile(String url, MediaInterface intf, DownloadInterface listener) {
		// Same contract as getFeedItems: false means nothing was started and the listener will not
		// be called.
		if (isNetworkAvailable()) {
			
			/* Execute async task */
			GetFileTask fileTask = new GetFileTask(mContext.getApplicationContext(),
					url, intf, listener);
			fileTask.execute();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Download the content of a specified url
	 * @param url: the url to receive the content from
	 * @param userAgent: the user agent passed to the server
     * @param listener - a callback (notification) when done downloading	 
	 * @return a boolean agreeing to start and returning whether a network is currently available
	 */	
	public boolean getUrlContent(String url, String userAgent, UrlContentInterface listener) {
		// The user agent is passed to execute, the same way as for the feed task.
		if (isNetworkAvailable()) {
			
			/* Execute async task */
			GetUrlContentTask contentTask = new GetUrlContentTask(mContext.getApplicationContext(), url, listener);
			contentTask.execute(userAgent);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Geocodes an address to a Location latitude and longitude
	 * @param address - the address to geocode
	 * @param listener - the listener to call when geocoding is done (from GeocodeTask itself)
	 */
	public void getAddressLocation(String address, GeocodeListener listener) {
		// This returns nothing, so when offline the listener is simply never called and the caller
		// cannot tell.
		if (isNetworkAvailable()) {
            GeocodeTask geocodeTask = new GeocodeTask(mContext.getApplicationContext(), listener);
            geocodeTask.execute(new String[]{address});
		}
	}
	
	/**
	 * Open weather map weather information for the given coordinates
	 * @param lonlat - a pair object containing the coordinates to lookup
	 * @param userAgent - a user agent passed to the server
     * @param listener - an optional interface to handle building new views, etc., with data parsed from the task
	 */
	public void getWeather(Pair<Double, Double> lonlat, String userAgent, OpenWeatherInterface listener) {
		// Like getAddressLocation, an offline call is silently dropped. This task is given no
		// context.
		if (isNetworkAvailable()) {
			/*-----------------------------
	        Query for weather data
	        ---------------------------*/
			OpenWeatherTask weatherTask = new OpenWeatherTask(lonlat, userAgent, listener);
			weatherTask.execute();
		}
	}
	
	/**
	 * Get the world weather for a specific number of days from World Weather Online
	 * @param query - the query string to look up
	 * @param numOfDays - number of days (other than current day) to retrieve weather for
	 * @param key - the API key from worldweatheronline.com
	 * @param userAgent - the user agent to connect with
     * @param listener - an optional interface to handle building new views, etc., with data parsed from the task
	 */
	public void getWorldWeather(String query, String numOfDays, String key, String userAgent, WorldWeatherInterface listener) {
		// The parameters go to the task unchanged, and numOfDays stays a string. An offline call
		// is silently dropped.
		if (isNetworkAvailable()) {
			WorldWeatherTask weatherTask = new WorldWeatherTask(query, numOfDays, key, userAgent, listener);
			weatherTask.execute();		
		}
	}

	/**
	 * Runs an XML-RPC request asynchronously with the given user agent. When offline nothing is
	 * started and the result callback is never called.
	 */
	public void runXmlRpc(String xmlRpcUrl, String userAgent, XmlRpcInterface request, XmlRpcResultInterface result) {
		if (isNetworkAvailable()) {
			XmlRpcTask xmlRpcTask = new XmlRpcTask(mContext.getApplicationContext(), xmlRpcUrl, request, result);
			xmlRpcTask.execute(userAgent);
		}
	}
}
