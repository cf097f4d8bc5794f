/*
 * Fetches an RSS or Atom feed over HTTP, or reads RSS from a supplied input stream, on a
 * background thread, and stores its new items through the content provider at ProviderManager's
 * items URI. doInBackground picks the source, and parseRSS or parseAtom turns the XML into lists
 * of key/value maps and records mCount. filterExistingItems then drops maps whose unique field
 * already appears in this feed's stored rows, and putItemsInDatabase maps keys to columns through
 * the FeedInterface and bulk-inserts them. onPostExecute reports the feed name, the success flag
 * and mCount to the listener on the main thread.
 */
package app.torlenix.netlib.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.AtomObject;
import app.torlenix.netlib.models.AtomParser;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.models.FeedInterface;
import app.torlenix.netlib.models.RSSObject;
import app.torlenix.netlib.models.RSSParser;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class XMLDownloadTask extends AsyncTask<Object, Integer, Boolean> {
    private static final String TAG = "XMLDownloadTask";

    private Context mContext                                = null;
    private String  mName                                   = null;
    private String  mUrl                                    = null;
    /**
     * Read only on the URL path, where RSS is parsed as RSS and any other value as Atom; the
     * input-stream path always parses RSS.
     */
    private NetLibController.FeedFormat mFeedFormat         = NetLibController.FeedFormat.RSS;
    private InputStream mXmlInputStream                     = null;
    private FeedInterface mRssInterface                     = null;
    /**
     * Replaced by params[0] when a URL task is executed with an argument; it is sent as the
     * User-Agent header and also set as the http.agent system property for the duration of the
     * request.
     */
    private String      mUserAgent                          = "Android";
    private DownloadInterface mListener                     = null;
    /**
     * Number of entries the parser returned, counted before duplicates are filtered out, so a feed
     * of 20 items of which 15 are already stored reports 20 while 5 rows are inserted; it stays 0
     * if the request fails before parsing.
     */
    private int         mCount                              = 0;
    /**
     * getDateString tries these three patterns in order and the first that parses wins. They are
     * built with Locale.US, since feeds give English day and month names whatever the device's
     * locale.
     */
    private SimpleDateFormat feedDateFormat                 = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z", Locale.US);
    private SimpleDateFormat feedDateFormat2                = new SimpleDateFormat("MMM dd yyyy HH:mm:ss z", Locale.US);
    private SimpleDateFormat feedDateFormat3                = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * URL source that keeps the default RSS format; a null feed interface is replaced by a new
     * Feed, so later calls on mRssInterface need no null check.
     */
    public XMLDownloadTask(Context ctx, String name, String url, FeedInterface rssIntf, DownloadInterface listener) {
        this.mContext           = ctx;
        this.mName              = name;
        this.mUrl               = url;
        this.mRssInterface      = rssIntf;
        this.mListener          = listener;

        if (this.mRssInterface == null) {
            this.mRssInterface  = new Feed();
        }
    }

    /**
     * Same as the first constructor but with an explicit format, which decides between RSS and
     * Atom parsing in getItems.
     */
    public XMLDownloadTask(Context ctx, String name, String url, NetLibController.FeedFormat format, FeedInterface rssIntf, DownloadInterface listener) {
        this.mContext           = ctx;
        this.mName              = name;
        this.mUrl               = url;
        this.mRssInterface      = rssIntf;
        this.mListener          = listener;

        if (this.mRssInterface == null) {
            this.mRssInterface  = new Feed();
        }

        this.mFeedFormat        = format;
    }

    /**
     * Offline source: mUrl stays null, so doInBackground takes the stream branch and the content
     * is parsed as RSS.
     */
    public XMLDownloadTask(Context ctx, String name, InputStream xmlInputStream, FeedInterface rssIntf, DownloadInterface listener) {
        this.mContext           = ctx;
        this.mName              = name;
        this.mXmlInputStream    = xmlInputStream;
        this.mRssInterface      = rssIntf;
        this.mListener          = listener;

        if (this.mRssInterface == null) {
            this.mRssInterface  = new Feed();
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean ret = false;

        // Without a Context there is no ContentResolver to query or insert through, so the task
        // reports failure without touching the network.
        if (this.mContext == null) {
            ret = false;
        } else {
            // A non-empty URL takes precedence over a stream; with neither a URL nor a stream the
            // result stays false.
            if (!TextUtils.isEmpty(this.mUrl)) {
                Log.d(TAG, "XML URL: " + this.mUrl);
                if (params.length > 0) {
                    this.mUserAgent = (String)params[0];
                }
                ret = getItems();
            } else if (this.mXmlInputStream != null) {
                Log.d(TAG, "Input stream XML");             // XML in a stream (check assets) (offline)
                ret = getItemsFromFile();
            }
        }
        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground; the listener gets the parsed count from
        // mCount, not the number of rows inserted.
        this.mListener.onDoneDownloadingFeed(this.mName, result, this.mCount);
    }

    /**
     * Clear all items associated with this data provider.
     */
    private void clearItems() {
        // Deletes every row at the items URI with no selection, so rows of all feeds go, not only
        // those named mName.
        ContentResolver cr = this.mContext.getContentResolver();

        Uri uri = ProviderManager.get().getItemsUri();
        cr.delete(uri, null, null);
    }

    /**
     * Gets items from the XML URL from the server.
     * @return true on success, false on failure.
     */
    private boolean getItems() {
        boolean ret = false;

        if (TextUtils.isEmpty(this.mUrl)) {
            ret = false;
            Log.d(TAG, "Empty items url");
        } else {
            // Starts as success and only an exception thrown in this block turns it false. Parse
            // errors are caught inside parseRSS and parseAtom, which return null, so a malformed
            // feed still yields true with mCount 0 and nothing inserted.
            ret = true;

            BufferedReader reader = null;
            // The current process-wide value is saved so it can be put back once the request is
            // finished.
            String sysAgent = System.getProperty("http.agent");

            if (!TextUtils.isEmpty(this.mUserAgent)) {
                System.setProperty("http.agent", this.mUserAgent);
            }

            try {
                Log.d(TAG, "(URL) Items Trying: " + this.mUrl);

                URL url = new URL(this.mUrl);

                if (this.mFeedFormat == NetLibController.FeedFormat.RSS) {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.addRequestProperty("User-Agent", this.mUserAgent);

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    RSSObject rss = parseRSS(reader);

                    // Filtering runs before insertion, so an update only adds items whose unique
                    // field value is not already stored under this feed name; a null parse result
                    // passes through both calls and inserts nothing.
                    rss = filterExistingItems(rss, ProviderManager.get().getItemsUri(), this.mRssInterface.uniqueField());
                    putItemsInDatabase(rss);
                } else {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.addRequestProperty("User-Agent", this.mUserAgent);

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    AtomObject atom = parseAtom(reader);

                    atom = filterExistingItems(atom, ProviderManager.get().getItemsUri(), this.mRssInterface.uniqueField());
                    putItemsInDatabase(atom);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "(URL) Problem retrieving item data: " + e.toString());
                ret = false;
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Restores the saved agent after the reader has been closed, whether or not the
            // request threw.
            System.setProperty("http.agent", sysAgent);
        }

        return ret;
    }

    /**
     * Same as getItems but from the passed input stream.
     * @return true on success, false on failure.
     */
    private boolean getItemsFromFile() {
        boolean ret = false;
        BufferedReader reader = null;

        if (this.mXmlInputStream == null) {
            ret = false;
            Log.d(TAG, "Invalid XML input stream");
        } else {
            ret = true;
            try {
                Log.d(TAG, "(FILE) Items Trying");
                reader = new BufferedReader(new InputStreamReader(this.mXmlInputStream));

                // The stream is parsed as RSS here whatever mFeedFormat holds, then filtered and
                // inserted the same way as on the URL path.
                RSSObject rss = parseRSS(reader);

                rss = filterExistingItems(rss, ProviderManager.get().getItemsUri(), this.mRssInterface.uniqueField());
                putItemsInDatabase(rss);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "(FILE) Problem retrieving item data: " + e.toString());
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Parse the RSS XML data from the reader.
     * @param reader
     * @return null if any exceptions occur.
     */
    private RSSObject parseRSS(Reader reader) {
        RSSObject rss = null;
        // Reset first so that a failed parse reports 0 rather than a count left over from an
        // earlier parse.
        this.mCount = 0;

        try {
            RSSParser parser = new RSSParser();
            rss = parser.parse(reader);
            this.mCount = (rss != null) ? rss.items.size() : 0;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            rss = null;
            Log.d(TAG, "No items object with items array.");
        } catch (IOException e) {
            e.printStackTrace();
            rss = null;
            Log.d(TAG, "Problem reading item data from XML.");
        }

        Log.d(TAG, "Downloaded item list count: " + this.mCount);

        return rss;
    }

    private AtomObject parseAtom(Reader reader) {
        AtomObject atom = null;
        this.mCount = 0;

        try {
            AtomParser parser = new AtomParser();
            atom = parser.parse(reader);
            this.mCount = (atom != null) ? atom.entries.size() : 0;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            atom = null;
            Log.d(TAG, "No items object with items array.");
        } catch (IOException e) {
            e.printStackTrace();
            atom = null;
            Log.d(TAG, "Problem reading item data from XML.");
        }

        Log.d(TAG, "Downloaded item list count: " + this.mCount);

        return atom;
    }

    /**
     * Gets existing rss item guid's so we don't put duplicates in the database
     * during an rss update.
     */
    private ArrayList<String> getExistingList(Uri uri, String field) {
        // Reads the field from this feed's rows only: an item may be in several feeds (a sermon in
        // the audio feed and in the media feed), and each feed lists its own copy.
        ContentResolver cr = this.mContext.getContentResolver();
        // The feed name is bound as a selection argument against the feed-name column, so only
        // this feed's values of the unique field come back.
        Cursor c = cr.query(uri, new String[] { field }, this.mRssInterface.getFeedNameField() + "=?",
                new String[] { this.mName }, null);
        ArrayList<String> existList = new ArrayList<String>();

        if (c != null) {
            while(c.moveToNext()) {
                existList.add(c.getString(0));
            }

            c.close();
        }

        return existList;
    }

    /**
     * Filter items that already exist in the database.
     */
    private AtomObject filterExistingItems(AtomObject atom, Uri uri, String field) {
        ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();

        // An empty or missing list skips the database query entirely and is returned unchanged.
        if (atom == null || atom.entries == null || atom.entries.size() < 1) {
            Log.d(TAG, "(ATOM) Item filter list is empty");
        } else {
            ArrayList<String> existList = getExistingList(uri, field);

            Log.d(TAG, "(ATOM) Beginning filter on " + field + " for " + uri.toString());

            for (int i = 0; i < atom.entries.size(); i++) {
                HashMap<String, String> map = atom.entries.get(i);
                // Entries without the unique field are kept, since there is nothing to match. For
                // example, with stored values a and b and entries a, c and one lacking the field,
                // the list shrinks from 3 to 2, keeping c and the one lacking the field.
                if (map.get(field) == null || !existList.contains(map.get(field))) {
                    filterList.add(map);
                }
            }

            int szBefore = atom.entries.size();
            // Replaces the object's list in place, so the caller's reference now holds only the
            // new entries.
            atom.entries = filterList;
            int szAfter = atom.entries.size();

            Log.d(TAG, "(ATOM) Filtered: " + szBefore + " -> " + szAfter + " for " + uri.toString());
        }

        return atom;
    }

    /**
     * Filter items that already exist in the database.
     */
    private RSSObject filterExistingItems(RSSObject rss, Uri uri, String field) {
        ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();

        if (rss == null || rss.items == null || rss.items.size() < 1) {
            Log.d(TAG, "Item filter list is empty");
        } else {
            ArrayList<String> existList = getExistingList(uri, field);

            Log.d(TAG, "Beginning filter on " + field + " for " + uri.toString());

            for (int i = 0; i < rss.items.size(); i++) {
                HashMap<String, String> map = rss.items.get(i);
                // Same rule as the Atom filter: a missing unique value keeps the item, and a value
                // already stored for this feed drops it.
                if (map.get(field) == null || !existList.contains(map.get(field))) {
                    filterList.add(map);
                }
            }

            int szBefore = rss.items.size();
            rss.items = filterList;
            int szAfter = rss.items.size();

            Log.d(TAG, "Filtered: " + szBefore + " -> " + szAfter + " for " + uri.toString());
        }

        return rss;
    }

    private int putItemsInDatabase(AtomObject atom) {
        int bulkInserted = 0;

        if (atom == null || atom.entries == null || atom.entries.size() < 1) {
            Log.d(TAG, "No items to add");
        } else {
            // One ContentValues per entry, filled in list order; every slot is set in the loop, so
            // bulkInsert receives no null element.
            ContentValues[] cv = new ContentValues[atom.entries.size()];

            for (int i = 0; i < atom.entries.size(); i++) {
                HashMap<String, String> map = atom.entries.get(i);
                cv[i] = new ContentValues();

                // Each row is tagged with the feed name first, which is the column getExistingList
                // later selects on to find this feed's stored items.
                cv[i].put(this.mRssInterface.getFeedNameField(), this.mName);

                for (String key : map.keySet()) {
                    // whichField is given the feed name as well as the key; keys it maps to null
                    // are left out of the row.
                    String column = this.mRssInterface.whichField(this.mName, key);

                    // only place items with a valid column name
                    if (column != null) {
                        if (this.mRssInterface.isDateField(key)) {
                            // Date values are rewritten in the map as epoch milliseconds in
                            // decimal. For example, "Tue, 10 Jun 2003 04:00:00 GMT" becomes
                            // "1055217600000".
                            map.put(key, getDateMillis(map.get(key)).toString());
                        }

                        // A key whose value is null is left out of the row; non-null values,
                        // including converted dates, are stored trimmed.
                        if (map.get(key) != null) {
                            cv[i].put(column, map.get(key).trim());
                        } else {
                            Log.d(TAG, "Value for key " + key + " (with column " + column + ") is null");
                        }
                    }
                }
            }

            ContentResolver cr = this.mContext.getContentResolver();
            Log.d(TAG, "XML Provider: " + ProviderManager.get().getItemsUri());
            // Inserts all rows in one call; the returned count goes back to the caller, which does
            // not use it.
            bulkInserted = cr.bulkInsert(ProviderManager.get().getItemsUri(), cv);
        }

        return bulkInserted;
    }

    private int putItemsInDatabase(RSSObject rss) {
        int bulkInserted = 0;

        if (rss == null || rss.items == null || rss.items.size() < 1) {
            Log.d(TAG, "No items to add");
        } else {
            // Rows are built the same way as for Atom: feed name first, mapped keys only, dates
            // converted to milliseconds, values trimmed.
            ContentValues[] cv = new ContentValues[rss.items.size()];

            for (int i = 0; i < rss.items.size(); i++) {
                HashMap<String, String> map = rss.items.get(i);
                cv[i] = new ContentValues();

                cv[i].put(this.mRssInterface.getFeedNameField(), this.mName);

                for (String key : map.keySet()) {
                    String column = this.mRssInterface.whichField(this.mName, key);

                    // only place items with a valid column name
                    if (column != null) {
                        if (this.mRssInterface.isDateField(key)) {
                            map.put(key, getDateMillis(map.get(key)).toString());
                        }

                        if (map.get(key) != null) {
                            cv[i].put(column, map.get(key).trim());
                        } else {
                            Log.d(TAG, "Value for key " + key + " (with column " + column + ") is null");
                        }
                    }
                }
            }

            ContentResolver cr = this.mContext.getContentResolver();
            Log.d(TAG, "XML Provider: " + ProviderManager.get().getItemsUri());
            bulkInserted = cr.bulkInsert(ProviderManager.get().getItemsUri(), cv);
        }

        return bulkInserted;
    }

    /**
     * Tries the three formatters in field order, moving on only while no value has been found, and
     * each failure prints its stack trace. For example, "Jun 10 2003 04:00:00 GMT" fails the first
     * pattern, which expects a day name and a comma, and is read by the second.
     */
    private Long getDateMillis(String dateString) {
        Long convertedDateTime = null;

        try {
            Date convertedDate = feedDateFormat.parse(dateString);
            convertedDateTime = convertedDate.getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (convertedDateTime == null) {
            try {
                Date convertedDate = feedDateFormat2.parse(dateString);
                convertedDateTime = convertedDate.getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }

        if (convertedDateTime == null) {
            try {
                Date convertedDate = feedDateFormat3.parse(dateString);
                convertedDateTime = convertedDate.getTime();
            } catch (ParseException e3) {
                e3.printStackTrace();
                // Last resort: a date no pattern accepts is stored as the time of the import, so
                // the column still receives a number.
                convertedDateTime = System.currentTimeMillis();
            }
        }

        return convertedDateTime;
    }
}
