/*
 * Serves one SQLite table to ContentResolver callers. onCreate registers the table path under the
 * authority the subclass picks and opens a helper whose database file is named after the table.
 * Every row operation and getType first checks the URI against that one pattern. Writes notify the
 * URI, and query cursors watch the URI they were asked on.
 */
package app.torlenix.netlib.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Content provider over one SQLite table with an _id key, serving content://authority/table. Subclasses give the table, its columns and which authority of ProviderManager is theirs.
 */
public abstract class SingleTableProvider extends ContentProvider {
	/**
	 * The only match code; a URI with an id appended matches nothing and is rejected.
	 */
	private static final int ALL_ROWS = 0;
	private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final String mTable;
	private final String mColumns;
	/**
	 * Base of the item URIs that insert returns.
	 */
	private Uri mContentUri;
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * @param table the table name, which is also the path of the URI
	 * @param columns the column definitions that follow the _id key, e.g. "url VARCHAR, content VARCHAR"
	 */
	protected SingleTableProvider(String table, String columns) {
		mTable = table;
		mColumns = columns;
	}

	/**
	 * The authority this provider serves, as the app's provider manager names it.
	 */
	protected abstract String getAuthority(ProviderManager mgr);

	@Override
	public boolean onCreate() {
		// ProviderManager.set must have run before the provider starts, since get() is read here.
		String authority = getAuthority(ProviderManager.get());

		Log.d(mTable, "Initializing provider using authority: " + authority);
		mMatcher.addURI(authority, mTable, ALL_ROWS);
		mContentUri = Uri.parse("content://" + authority + "/" + mTable);
		// Database version 1, in a file named after the table plus .database, e.g. cache.database;
		// raising the version runs onUpgrade.
		mOpenHelper = new SQLiteOpenHelper(getContext(), mTable + ".database", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// For the cache table this runs CREATE TABLE cache (_id INTEGER PRIMARY KEY, url
				// VARCHAR, content VARCHAR);
				db.execSQL("CREATE TABLE " + mTable + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + mColumns + ");");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The rows can all be fetched again, so an upgrade starts from an empty table.
				db.execSQL("DROP TABLE IF EXISTS " + mTable);
				onCreate(db);
			}
		};
		return true;
	}

	/**
	 * The caller's where clause, once the URI is known to be this provider's table.
	 */
	private String where(Uri uri, String where) {
		// Checking here covers every row operation and getType with one rule.
		if (mMatcher.match(uri) != ALL_ROWS)
			throw new IllegalArgumentException("Unknown URI: " + uri);
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(mTable, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		// The cursor watches the URI it was asked on, so a later notifyChange on that URI reaches
		// its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		// An insert needs at least one value; an empty row is refused.
		if (values == null || values.size() < 1) throw new SQLException("No content values to insert for: " + uri);

		long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and assigned rowids start at 1, so anything
		// above 0 is a stored row.
		if (rowId > 0) {
			Uri itemUri = ContentUris.withAppendedId(mContentUri, rowId);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}
		throw new SQLException("Failed to insert row into: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().update(mTable, values, where(uri, where), whereArgs);
		// Observers hear only of writes that touched rows.
		if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(mTable, where(uri, where), whereArgs);
		if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		where(uri, null);
		// A directory type, e.g. vnd.android.cursor.dir/media, since single-row URIs are not
		// served.
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + mTable;
	}
}
