/*
 * Keeps a SQLite index that maps a string key to a cached file path, three optional extra strings
 * and a last-update time. One shared instance works from the application context. Every read or
 * write takes a static lock, opens the database if needed, does its work and closes the database
 * again. put inserts or updates a row by key, and getCacheItem reads a row and refreshes its time.
 * The drop methods delete the backing files before removing the rows.
 */
package com.dormezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.storage.cache.CacheEntry;
import com.dormezo.syncmecore.storage.cache.CacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CacheService implements CacheStore {
	/**
	 * Built when the class loads, using App.instance, so the application object must exist before
	 * this class is first touched.
	 */
	public static final CacheService INSTANCE = new CacheService();

	private static final String DATABASE_NAME = "sync_cache.db";
	/**
	 * Version 2 makes onUpgrade add the three extra columns to databases created at version 1.
	 */
	private static final int DATABASE_VERSION = 2;

	public static class TableCachedItems {
		public static final String TABLE_NAME = "CachedItems";
		public static final String COL_ID = "id";
		public static final String COL_FILEPATH = "path";
		public static final String COL_KEY = "key";
		public static final String COL_EXTRA_1 = "extra_1";
		public static final String COL_EXTRA_2 = "extra_2";
		public static final String COL_EXTRA_3 = "extra_3";
		public static final String COL_LAST_UPDATE = "last_upd";
	}

	/**
	 * Every query and each open/close pair run under this lock, so one thread cannot close the
	 * database while another is using it.
	 */
	private static final Object DB_LOCK = new Object();

	private final Context mContext;
	/**
	 * Opened lazily by openDbIfNeeded and closed at the end of each locked operation, so it is
	 * normally closed between calls.
	 */
	private SQLiteDatabase mDB;


	@Override
	public CacheEntry get(Context context, String key) {
		// Delegates to getCacheItem, so a lookup through the interface also refreshes the entry's
		// last-update time.
		return getCacheItem(context, key);
	}

	/**
	 * Immutable snapshot of one row; extractCacheItem fills url from the key column, not from a
	 * separate URL column.
	 */
	public class CacheItem implements CacheEntry {
		private final String url;
		private final String path;
		private final String extra1;
		private final String extra2;
		private final String extra3;

		public CacheItem(String url, String path) {
			this(url, path, null, null, null);
		}

		public CacheItem(String url, String path, String extra1,
						 String extra2, String extra3) {
			this.url = url;
			this.path = path;
			this.extra1 = extra1;
			this.extra2 = extra2;
			this.extra3 = extra3;
		}

		/**
		 * Gets url.
		 *
		 * @return Value of url.
		 */
		@Override
		public String getUrl() {
			return url;
		}

		/**
		 * Gets path.
		 *
		 * @return Value of path.
		 */
		@Override
		public String getPath() {
			return path;
		}

		/**
		 * Gets extra1.
		 *
		 * @return Value of extra1.
		 */
		@Override
		public String getExtra1() {
			return extra1;
		}

		/**
		 * Gets extra2.
		 *
		 * @return Value of extra2.
		 */
		@Override
		public String getExtra2() {
			return extra2;
		}

		/**
		 * Gets extra3.
		 *
		 * @return Value of extra3.
		 */
		@Override
		public String getExtra3() {
			return extra3;
		}
	}

	private static final class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// A new database gets every column at once, including the extras that onUpgrade adds
			// to older ones; id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert.
			final StringBuilder tableCategories = new StringBuilder()
					.append("CREATE TABLE ")
					.append(TableCachedItems.TABLE_NAME)
					.append(" (").append(TableCachedItems.COL_ID)
					.append(" INTEGER PRIMARY KEY, ")
					.append(TableCachedItems.COL_FILEPATH).append(" TEXT, ")
					.append(TableCachedItems.COL_KEY).append(" TEXT, ")
					.append(TableCachedItems.COL_EXTRA_1).append(" TEXT, ")
					.append(TableCachedItems.COL_EXTRA_2).append(" TEXT, ")
					.append(TableCachedItems.COL_EXTRA_3).append(" TEXT, ")
					.append(TableCachedItems.COL_LAST_UPDATE).append(" INTEGER ").append(") ");
			db.execSQL(tableCategories.toString());
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldV, final int newV) {
			// Only databases at version 1 or lower lack the extra columns.
			if(oldV <= 1){
				db.execSQL("ALTER TABLE " + TableCachedItems.TABLE_NAME + " ADD COLUMN " + TableCachedItems.COL_EXTRA_1 + " TEXT");
				db.execSQL("ALTER TABLE " + TableCachedItems.TABLE_NAME + " ADD COLUMN " + TableCachedItems.COL_EXTRA_2 + " TEXT");
				db.execSQL("ALTER TABLE " + TableCachedItems.TABLE_NAME + " ADD COLUMN " + TableCachedItems.COL_EXTRA_3 + " TEXT");
			}
		}
	}

	private CacheService() {
		super();
		// Every OpenHelper is created with App.instance as its context.
		mContext = App.instance;
	}

	public void put(final Context ctx, final String category, final String filePath) {
		// Stores the entry with all three extras null, which clears any extras an existing row
		// with this key had.
		put(category, filePath, null, null, null);
	}

	public void put(final String categoryName, final String filePath,
					final String extra1, final String extra2, final String extra3) {
		// An empty key or path makes this a no-op, so this method never writes a row with an empty
		// key or path.
		if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(filePath)) {
			return;
		}
		synchronized (DB_LOCK) {
			openDbIfNeeded();
			// Used only to test whether a row with this key already exists.
			Cursor cursor = mDB.query(TableCachedItems.TABLE_NAME, new String[]{},
					TableCachedItems.COL_KEY + "=?", new String[]{categoryName},
					null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				// Update path: overwrites the path, extras and time on every row with this key and
				// leaves id untouched.
				final ContentValues upd = new ContentValues();
				upd.put(TableCachedItems.COL_LAST_UPDATE, System.currentTimeMillis());
				upd.put(TableCachedItems.COL_FILEPATH, filePath);
				upd.put(TableCachedItems.COL_EXTRA_1, extra1);
				upd.put(TableCachedItems.COL_EXTRA_2, extra2);
				upd.put(TableCachedItems.COL_EXTRA_3, extra3);
				mDB.update(TableCachedItems.TABLE_NAME, upd, TableCachedItems.COL_KEY
						+ "=?", new String[]{categoryName});
			} else {
				cursor.close();
				// Insert path: InsertHelper binds values by column index, and the id column is
				// left for SQLite to fill.
				final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(mDB, TableCachedItems.TABLE_NAME);
				final int keyColumn = inserter.getColumnIndex(TableCachedItems.COL_KEY);
				final int pathColumn = inserter.getColumnIndex(TableCachedItems.COL_FILEPATH);
				final int lastUpdateColumn = inserter.getColumnIndex(TableCachedItems.COL_LAST_UPDATE);
				final int extra1Column = inserter.getColumnIndex(TableCachedItems.COL_EXTRA_1);
				final int extra2Column = inserter.getColumnIndex(TableCachedItems.COL_EXTRA_2);
				final int extra3Column = inserter.getColumnIndex(TableCachedItems.COL_EXTRA_3);

				inserter.prepareForInsert();
				inserter.bind(keyColumn, categoryName);
				inserter.bind(pathColumn, filePath);
				inserter.bind(lastUpdateColumn, System.currentTimeMillis());
				inserter.bind(extra1Column, extra1);
				inserter.bind(extra2Column, extra2);
				inserter.bind(extra3Column, extra3);
				inserter.execute();
				inserter.close();
			}
			// Closed inside the lock so the next caller reopens it through openDbIfNeeded.
			mDB.close();
		}
	}

	public CacheItem getCacheItem(final Context ctx, final String category) {
		CacheItem path = null;
		if (!TextUtils.isEmpty(category)) {
			synchronized (DB_LOCK) {
				openDbIfNeeded();
				Cursor cursor = mDB.query(TableCachedItems.TABLE_NAME,
						new String[]{}, TableCachedItems.COL_KEY + "=?",
						new String[]{category}, null, null, null);
				// If several rows share a key, only the first one returned is read.
				if (cursor.moveToFirst()) {
					path = extractCacheItem(cursor);
				}
				cursor.close();

				// Reading an entry refreshes its last-update time; a failed update is logged, and
				// the item is still returned.
				if (path != null) {
					try {
						final ContentValues upd = new ContentValues();
						upd.put(TableCachedItems.COL_LAST_UPDATE, System.currentTimeMillis());
						mDB.update(TableCachedItems.TABLE_NAME, upd, TableCachedItems.COL_KEY + "=?",
								new String[]{category});
					} catch (final Exception e) {
						ErrorLogger.log(e);
					}
				}

				mDB.close();
			}
		}
		return path;
	}

	//Gets the items whose field has the given value
	public List<CacheItem> getByField(final String fieldValue, final String field) {
		List<CacheItem> items = null;
		if (!TextUtils.isEmpty(fieldValue)) {
			synchronized (DB_LOCK) {
				openDbIfNeeded();
				final Cursor cursor = mDB.query(TableCachedItems.TABLE_NAME, null,
						field + "=?", new String[]{fieldValue}, null, null, null);
				items = new ArrayList<>();
				while (cursor.moveToNext()) {
					items.add(extractCacheItem(cursor));
				}
				cursor.close();
				mDB.close();
			}
		}
		return items;
	}

	/**
	 * Returns null when the cursor has no id column. Each extra is read only if its column is
	 * present and stays null otherwise.
	 */
	private CacheItem extractCacheItem(final Cursor cursor) {
		CacheItem result = null;
		if (cursor.getColumnIndex(TableCachedItems.COL_ID) != -1) {
			final String path = cursor.getString(cursor.getColumnIndex(TableCachedItems.COL_FILEPATH));
			final String key = cursor.getString(cursor.getColumnIndex(TableCachedItems.COL_KEY));
			final int extra1Idx = cursor.getColumnIndex(TableCachedItems.COL_EXTRA_1);
			String extra1 = null;
			if(extra1Idx >= 0){
				extra1 = cursor.getString(extra1Idx);
			}
			final int extra2Idx = cursor.getColumnIndex(TableCachedItems.COL_EXTRA_2);
			String extra2 = null;
			if(extra2Idx >= 0){
				extra2 = cursor.getString(extra2Idx);
			}
			final int extra3Idx = cursor.getColumnIndex(TableCachedItems.COL_EXTRA_3);
			String extra3 = null;
			if(extra3Idx >= 0){
				extra3 = cursor.getString(extra3Idx);
			}
			result = new CacheItem(key, path, extra1, extra2, extra3);
		}
		return result;
	}

	public void drop(final Context ctx, final String category) {
		// The lookup opens, touches and closes the database before the delete below reopens it
		// under the lock.
		final CacheItem item = getCacheItem(ctx, category);
		if (item != null) {
			// The file goes before the row; deleteQuietly does not throw when the file is missing
			// or cannot be removed.
			FileUtils.deleteQuietly(new File(item.getPath()));
			synchronized (DB_LOCK) {
				openDbIfNeeded();
				mDB.delete(TableCachedItems.TABLE_NAME, TableCachedItems.COL_KEY + "=?",
						new String[]{category});
				mDB.close();
			}
		}
	}

	//Deletes cached items by a field's value.
	public void dropByField(final String field, final String fieldValue) {
		// Arguments are swapped here to match getByField's value-then-column order.
		final List<CacheItem> items = getByField(fieldValue, field);
		if (!CollectionUtils.isEmpty(items)) {
			//Delete Cached Items from Storage
			for (final CacheItem item : items) {
				FileUtils.deleteQuietly(new File(item.getPath()));
			}

			//Delete Cached Items from DataBase
			synchronized (DB_LOCK) {
				openDbIfNeeded();
				// Removes every row whose column matches the value in one statement, after their
				// files were deleted above.
				mDB.delete(TableCachedItems.TABLE_NAME, field + "=?", new String[]{fieldValue});
				mDB.close();
			}
		}
	}

	/**
	 * Synchronized on the instance, separately from DB_LOCK, which callers already hold. A new
	 * helper is created each time the previous operation has closed the database.
	 */
	private synchronized void openDbIfNeeded() {
		if (mDB == null || !mDB.isOpen()) {
			final OpenHelper helper = new OpenHelper(mContext);
			mDB = helper.getWritableDatabase();
		}
	}

}
