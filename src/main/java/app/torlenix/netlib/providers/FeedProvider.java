/*
 * Exposes one SQLite table of feed items through an Android ContentProvider. URIs are matched
 * against two patterns, the whole list and one item by numeric id, which onCreate registers under
 * an authority that ProviderManager supplies. Until then the static matcher has no patterns and
 * every URI is rejected. Each read and write opens the database through DatabaseHelper, which
 * creates the table or upgrades older schema versions, and each write then notifies observers of
 * the request URI. Insert and bulkInsert also ask ProviderManager for the items URI, building
 * returned row URIs from it or requiring the request URI to equal it.
 */
package app.torlenix.netlib.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.models.Feed.FeedColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class FeedProvider extends ContentProvider {

    private static final String DATABASE_NAME = "feed.database";
    /**
     * Raising this makes DatabaseHelper.onUpgrade run on existing databases; a new database gets
     * the full current schema from onCreate instead.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String ITEM_TABLE_NAME = "feed";
    /**
     * Static and shared by every instance of the provider; patterns are added in onCreate, not in
     * the static initializer.
     */
    private static final UriMatcher mMatcher;
    private static final String TAG = "FeedProvider";
    private DatabaseHelper mOpenHelper;
    /**
     * Codes returned by mMatcher.match; an unmatched URI gives UriMatcher.NO_MATCH, which falls to
     * each switch's default and throws.
     */
    private static final int FULL_ITEM_LIST = 0;
    private static final int SINGLE_ITEM = 1;

    @Override
    public boolean onCreate() {
        // The matcher only recognises URIs under the authority that ProviderManager reports here.
        String authority = ProviderManager.get().feedProviderAuthority();

        Log.d(TAG, "Initializing FeedProvider using authority: " + authority);
        mMatcher.addURI(authority, "items", FULL_ITEM_LIST );
        // The '#' wildcard matches only a numeric segment, so item/42 matches and item/abc does
        // not.
        mMatcher.addURI(authority, "item/#", SINGLE_ITEM );
        // SQLiteOpenHelper does not open the database in its constructor; it opens on the first
        // getWritableDatabase or getReadableDatabase call.
        mOpenHelper = new DatabaseHelper( getContext() );
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase myDB = mOpenHelper.getWritableDatabase();
        int count;
        switch(mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
                // A list-level delete uses the caller's where as given; a null where deletes every
                // row.
                count = myDB.delete(ITEM_TABLE_NAME, where, whereArgs);
                break;
            case SINGLE_ITEM:
                // Segment 1 is the id in item/#, so item/42 gives "42". The matcher has already
                // required it to be numeric before it is concatenated into SQL.
                String itemID = uri.getPathSegments().get(1);
                // The caller's where is wrapped in parentheses and ANDed, so "a=1 OR b=2" on
                // item/42 becomes "_id=42 AND (a=1 OR b=2)" and cannot reach rows other than that
                // id.
                count = myDB.delete(ITEM_TABLE_NAME, FeedColumns.ID + "=" + itemID +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String ret;
        switch (mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
            case SINGLE_ITEM:
                // Both patterns report the same directory MIME type ending in /rows, including the
                // single-item URI.
                ret = FeedColumns.CONTENT_TYPE_ROWS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Works on a copy so the caller's ContentValues object is not changed by this method.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Null or empty input is rejected before the URI is checked, so an unknown URI with no
        // values gets SQLException rather than IllegalArgumentException.
        if (values.size() < 1) { throw new SQLException("No content values to insert for: " + uri); }
        switch (mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
            case SINGLE_ITEM:
                // The returned row URI is built from ProviderManager's items URI, not from the
                // request URI, so an insert on item/5 that creates row 17 still returns the items
                // URI with /17 appended.
                Uri itemsUri = ProviderManager.get().getItemsUri();
                if( itemsUri == null ) throw new SQLException("No valid table or uri specified for insert");
                SQLiteDatabase myDB = mOpenHelper.getWritableDatabase();

                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so any rowId
                // that is not positive ends in the SQLException below.
                long rowId = myDB.insert(ITEM_TABLE_NAME, null, values);
                if (rowId > 0) {
                    Uri itemUri = ContentUris.withAppendedId(itemsUri, rowId);
                    getContext().getContentResolver().notifyChange(itemUri, null);
                    return itemUri;
                }
                throw new SQLException("Failed to insert row into: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
                qb.setTables(ITEM_TABLE_NAME);
                break;
            case SINGLE_ITEM:
                qb.setTables(ITEM_TABLE_NAME);
                String itemId = uri.getPathSegments().get(1);
                // The builder ANDs this id test with the caller's selection, so a single-item
                // query never returns another row.
                qb.appendWhere(FeedColumns.ID + "=" + itemId);
                break;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String orderBy;
        // A null or empty sortOrder falls back to newest pubDate first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = FeedColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // An optional ?LIMIT=n parameter goes straight into the SQL LIMIT clause; without it limit
        // is null and all matching rows are returned.
        String limit = uri.getQueryParameter("LIMIT");
        SQLiteDatabase myDB = mOpenHelper.getReadableDatabase();

        if( myDB == null ) {
            throw new IllegalArgumentException("Could not get item data for URI: " + uri);
        }

        Log.d(TAG, "DATABASE VERSION: " + myDB.getVersion());
        // There is no grouping or having clause; the caller's selection and selectionArgs pass
        // through unchanged.
        Cursor c = qb.query(myDB, projection, selection, selectionArgs, null, null, orderBy, limit);
        // The cursor watches the request URI, which is the same URI that delete and update notify.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase myDB = mOpenHelper.getWritableDatabase();
        int count;
        switch(mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
                // As with delete, a null where applies the values to every row in the table.
                count = myDB.update(ITEM_TABLE_NAME, values, where, whereArgs);
                break;
            case SINGLE_ITEM:
                String itemId = uri.getPathSegments().get(1);
                // Same id and parenthesised-where composition as the single-item delete, so the
                // update is limited to that one row.
                count = myDB.update(ITEM_TABLE_NAME, values, FeedColumns.ID + "=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
     * version is below DATABASE_VERSION, each inside its own transaction.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates the full current schema in one step, including every column that onUpgrade
            // adds, so a new database needs no upgrade steps.
            db.execSQL(
                "CREATE TABLE " + ITEM_TABLE_NAME + " (" +
                FeedColumns.ID + " INTEGER PRIMARY KEY, " +
                FeedColumns.FEEDNAME + " INT, " +
                FeedColumns.GUID + " VARCHAR," +
                FeedColumns.TITLE + " VARCHAR," +
                FeedColumns.LINK + " VARCHAR," +
                FeedColumns.DESCRIPTION + " VARCHAR," +
                FeedColumns.PUBDATE + " DATETIME," +
                FeedColumns.AUTHOR + " VARCHAR," +
                FeedColumns.CREATOR + " VARCHAR," +
                FeedColumns.COMMENTS + " VARCHAR," +
                FeedColumns.CATEGORY + " VARCHAR," +
                FeedColumns.CONTENT + " VARCHAR," +
                FeedColumns.COMMENTRSS + " VARCHAR," +
                FeedColumns.COMMENTCOUNT + " VARCHAR," +
                FeedColumns.MEDIAID + " VARCHAR," +
                FeedColumns.ENCLOSURE + " VARCHAR," +
                FeedColumns.EXTRA1 + " VARCHAR," +
                FeedColumns.EXTRA2 + " VARCHAR," +
                FeedColumns.EXTRA3 + " VARCHAR," +
                FeedColumns.EXTRA4 + " VARCHAR," +
                FeedColumns.EXTRA5 + " VARCHAR," +
                FeedColumns.EXTRA6 + " VARCHAR," +
                FeedColumns.EXTRA7 + " VARCHAR," +
                FeedColumns.EXTRA8 + " VARCHAR," +
                FeedColumns.EXTRA9 + " VARCHAR," +
                FeedColumns.EXTRA10 + " VARCHAR );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Each step the old version lacks runs in turn: 3 adds the media and extra columns, 4
            // rewrites the stored pubDate values.
            if(oldVersion < 3){
                // Add the extra columns to the table
                String[] newCols = new String[] { FeedColumns.MEDIAID, FeedColumns.ENCLOSURE,
                        FeedColumns.EXTRA1, FeedColumns.EXTRA2, FeedColumns.EXTRA3, FeedColumns.EXTRA4,
                        FeedColumns.EXTRA5, FeedColumns.EXTRA6, FeedColumns.EXTRA7, FeedColumns.EXTRA8,
                        FeedColumns.EXTRA9, FeedColumns.EXTRA10 };

                for(int i = 0; i < newCols.length; i++){
                    try {
                        // Each ALTER is tried on its own: a failure, such as a column that already
                        // exists, is logged and the remaining columns are still added.
                        db.execSQL("ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + newCols[i] + " VARCHAR");
                    }catch(Exception e){
                        Log.d(TAG, "Could not add column: " + newCols[i]);
                    }
                }
            }
            if(oldVersion < 4){
                // Convert stored pubDate strings to milliseconds
                Cursor c = null;
                try {
                    // Reads every row's id and pubDate first; the rewrite runs only after this
                    // cursor is closed, using the collected map.
                    c = db.query(ITEM_TABLE_NAME, new String[] {
                            FeedColumns.ID,
                            FeedColumns.PUBDATE
                    }, null, null, null, null, null);
                    if(c != null && c.getCount() > 0) {
                        // Stored values are expected in yyyy-MM-dd HH:mm:ss.SSS form and are read
                        // in the device's default time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                        HashMap<String,String> rows = new HashMap<String, String>();
                        String id;
                        String lastUpdate;
                        while(c.moveToNext()){
                            id = c.getString(0); // now we have the key
                            lastUpdate = c.getString(1);
                            // Rows whose pubDate is null are left out of the map, so they stay
                            // null.
                            if(lastUpdate != null){
                                try {
                                    // On success the value becomes epoch milliseconds as a decimal
                                    // string. On a ParseException lastUpdate keeps its original
                                    // text, and that text is written back unchanged.
                                    lastUpdate = Long.toString(formatter.parse(lastUpdate).getTime()); // Convert date to long !
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                rows.put(id, lastUpdate);
                            }
                        }
                        c.close();

                        for( String key : rows.keySet() ){
                            String lastupdate = rows.get(key);
                            String query = "UPDATE " + ITEM_TABLE_NAME + " SET "+ FeedColumns.PUBDATE +" = ? WHERE " + FeedColumns.ID + " = ?";
                            Log.d(TAG, query);
                            // The value and id are bound as arguments, so stored text needs no
                            // quoting in the SQL.
                            db.execSQL(query, new Object[] { lastupdate, key });
                        }
                    }
                }catch(SQLException e){
                    e.printStackTrace();
                }finally{
                    // Closes the cursor if an exception occurred before the explicit close above.
                    if(c != null && !c.isClosed()) c.close();
                }
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] rows) {
        int numInserted = 0;
        Uri itemsUri = ProviderManager.get().getItemsUri();
        // Only the exact items URI is accepted; item/# or any other URI throws, whereas insert
        // accepts both patterns.
        if( uri.compareTo(itemsUri) == 0 ) {
            SQLiteDatabase myDB = mOpenHelper.getWritableDatabase();
            try {
                // One transaction covers all the rows: an exception anywhere undoes the whole
                // batch, and the commit happens only once, at the end.
                myDB.beginTransaction();
                long code;

                for( ContentValues row : rows ){
                    if(row==null) {
                        Log.d(TAG, "Null row found on bulk insert");
                        continue;
                    }
                    // insert returns -1 for a row that fails, such as on a constraint violation,
                    // without throwing, so that row is skipped and not counted while the others
                    // still commit.
                    code = myDB.insert(ITEM_TABLE_NAME, null, row);
                    if(code!=-1) numInserted++;
                }
                myDB.setTransactionSuccessful();
            }catch(Exception e){
                Log.d(TAG, "bulkInsert: " + e.getMessage());
                // endTransaction rolls every insert back, so none of the counted rows is stored.
                numInserted = 0;
            }finally{
                myDB.endTransaction();
            }
            // Observers are notified after endTransaction, even when nothing was inserted or the
            // batch was rolled back.
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri + " --> Expected: " + itemsUri);
        }
        return numInserted;
    }

    static {
        // NO_MATCH is also the code that match returns for any URI until onCreate registers its
        // patterns.
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }
}
