/*
 * Keeps an SQLite index of cached files and keeps the files' total size on disk at or below 250
 * MiB by deleting the least recently used ones. Each row holds a key, a path, up to three extra
 * strings, a last-used time and a byte size. Writes go through insertOrUpdate, which adjusts a
 * running byte total and evicts files inline; trimToLimit measures that total from disk while it
 * is still unknown. Each database access runs under the shared lock, opens the database through
 * openDatabase and closes it afterwards. Lookups through get refresh last_upd, which is what makes
 * the eviction order least recently used.
 */
package image.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.collections.CollectionUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.TempFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheDatabase {

    /**
     * Single shared instance; the constructor is private, so all callers share the lock, the
     * connection and the running size below.
     */
    public static final CacheDatabase instance = new CacheDatabase();
    /**
     * Static monitor guarding the database accesses and the currentSize total; openDatabase
     * additionally synchronizes on the instance.
     */
    private static final Object lock = new Object();
    /**
     * 250 MiB, that is 262,144,000 bytes, the ceiling on the summed size of the indexed files.
     */
    private static final long MAX_CACHE_SIZE = 250 * 1024 * 1024;
    /**
     * Opened lazily by openDatabase and closed at the end of each locked operation, so it is null
     * or closed between calls.
     */
    private SQLiteDatabase database;
    /**
     * Running total of indexed file bytes; -1 means not yet measured, which is the only state in
     * which trimToLimit does any work.
     */
    private long currentSize = -1;

    private CacheDatabase() {
    }

    /**
     * Builds a record from the current cursor row and returns null when the query did not select
     * the id column. The extra columns are optional and come back null when absent, but path and
     * key are read without such a check and so must be in the projection.
     */
    private CacheRecord readEntry(@NonNull Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("id");
        if (columnIndex == -1) {
            return null;
        }
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String key = cursor.getString(cursor.getColumnIndex("key"));
        columnIndex = cursor.getColumnIndex("extra_1");
        String extra1 = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex("extra_2");
        String extra2 = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex("extra_3");
        String extra3 = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

        return new CacheRecord(key, path, extra1, extra2, extra3);
    }

    /**
     * Reopens whenever the previous operation has closed the connection, and creates or upgrades
     * the schema through CacheDbHelper on first use.
     */
    private synchronized void openDatabase(@NonNull Context context) {
        if (database == null || !database.isOpen()) {
            database = new CacheDbHelper(context).getWritableDatabase();
        }
    }

    /**
     * Records or refreshes the row for key and then keeps the total within MAX_CACHE_SIZE, all in
     * one transaction. An empty key or path makes it a no-op. The stored size is the file's length
     * on disk at call time, so the file must already be written.
     */
    private void insertOrUpdate(@NonNull Context context, String key, String path, String extra1, String extra2, String extra3) {
        if (StringUtils2.isEmpty(key) || StringUtils2.isEmpty(path)) {
            return;
        }
        synchronized (lock) {
            openDatabase(context);
            Cursor cursor = null;
            try {
                database.beginTransaction();
                // File.length gives 0 for a missing file, so such a row is stored with size 0.
                final long fileSize = new File(path).length();
                long oldSize = 0;
                cursor = database.query(
                        "CachedItems",
                        new String[]{"file_size"},
                        "key=?",
                        new String[]{key}, null, null, null);

                if (cursor.moveToFirst()) {
                    // Clamped at 0 so a negative stored size cannot inflate the new total.
                    oldSize = Math.max(0, cursor.getLong(cursor.getColumnIndex("file_size")));
                    // The lookup cursor is closed before the row is written.
                    NetworkUtils.closeCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put("last_upd", System.currentTimeMillis());
                    values.put("path", path);
                    values.put("extra_1", extra1);
                    values.put("extra_2", extra2);
                    values.put("extra_3", extra3);
                    values.put("file_size", fileSize);
                    // Refreshing last_upd makes a re-saved key the newest entry for eviction.
                    database.update("CachedItems", values, "key=?", new String[]{key});
                } else {
                    NetworkUtils.closeCursor(cursor);
                    final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(database, "CachedItems");
                    inserter.prepareForInsert();
                    inserter.bind(inserter.getColumnIndex("key"), key);
                    inserter.bind(inserter.getColumnIndex("path"), path);
                    inserter.bind(inserter.getColumnIndex("last_upd"), System.currentTimeMillis());
                    inserter.bind(inserter.getColumnIndex("extra_1"), extra1);
                    inserter.bind(inserter.getColumnIndex("extra_2"), extra2);
                    inserter.bind(inserter.getColumnIndex("extra_3"), extra3);
                    inserter.bind(inserter.getColumnIndex("file_size"), fileSize);
                    inserter.execute();
                    inserter.close();
                }

                // The total changes by the size difference. With 200 MiB tracked, re-saving a key
                // whose 5 MiB file is now 8 MiB gives 203 MiB.
                long newSize = currentSize + fileSize - oldSize;
                if ((newSize - MAX_CACHE_SIZE) > 0) {
                    // Evict the least recently used files until the cache fits the limit
                    cursor = database.query("CachedItems", new String[]{"path"},
                            null, null, null, null, "last_upd ASC");
                    int pathIdx = cursor.getColumnIndex("path");
                    int cursorCount = cursor.getCount();
                    final List<String> pathsToRemove = new ArrayList<>(cursorCount);
                    if (cursorCount > 0) {
                        // Rows come oldest first, and each deleted file's current length is
                        // subtracted until the total fits. At 255 MiB, removing a 3 MiB file and
                        // then a 4 MiB file reaches 248 MiB, and the loop stops. The row just
                        // written carries the newest last_upd, so it is reached last.
                        while ((newSize - MAX_CACHE_SIZE) > 0 && cursor.moveToNext()) {
                            String fileName = cursor.getString(pathIdx);
                            // Paths are escaped as SQL literals because they are joined straight
                            // into the IN clause below.
                            pathsToRemove.add(DatabaseUtils.sqlEscapeString(fileName));
                            final File file = new File(fileName);
                            long filesize = file.length();
                            file.delete();
                            newSize -= filesize;
                        }
                        NetworkUtils.closeCursor(cursor);
                        // One statement drops the rows of all deleted files, issued after the
                        // cursor is closed.
                        database.delete("CachedItems",
                                "path IN (" + TextUtils.join(",", pathsToRemove.toArray(new String[0])) + ")", null);
                    }
                }
                database.setTransactionSuccessful();
                // The total is updated only after the transaction is marked successful; an
                // exception skips this line and leaves the old total in place.
                currentSize = newSize;
            } finally {
                NetworkUtils.closeCursor(cursor);
                // If setTransactionSuccessful was not reached, the row changes roll back here.
                database.endTransaction();
                // The next call reopens the database through openDatabase.
                database.close();
            }
        }
    }

    /**
     * Deletes the key's file or directory and then its row. The lookup goes through get, which
     * takes the lock and closes the database on its own; the file is then deleted outside the
     * lock. Unknown or empty keys do nothing.
     */
    public void remove(@NonNull Context context, String key) {
        CacheRecord cacheRecord = get(context, key);
        if (cacheRecord == null) {
            return;
        }
        TempFiles.deleteRecursively(new File(cacheRecord.path));
        synchronized (lock) {
            openDatabase(context);
            database.delete("CachedItems", "key=?", new String[]{key});
            database.close();
        }
    }

    /**
     * Deletes every row whose columnName equals value, together with its files. columnName is
     * spliced into the SQL text, so it must be a real column of CachedItems; value is passed as a
     * bound argument.
     */
    public void removeByColumn(@NonNull Context context, @NonNull String columnName, String value) {
        // getAllByColumn takes the value before the column name.
        List<CacheRecord> cacheRecord = getAllByColumn(context, value, columnName);
        if (CollectionUtils.isEmptyCollection(cacheRecord)) {
            return;
        }
        for (CacheRecord record : cacheRecord) {
            TempFiles.deleteRecursively(new File(record.path));
        }
        synchronized (lock) {
            openDatabase(context);
            database.delete("CachedItems", columnName + "=?", new String[]{value});
            database.close();
        }
    }

    /**
     * Looks up the row for key and, on a hit, stamps last_upd with the current time so the entry
     * moves to the newest end of the eviction order. An empty key returns null without opening the
     * database.
     */
    public CacheRecord get(@NonNull Context context, String key) {
        if (StringUtils2.isEmpty(key)) {
            return null;
        }

        synchronized (lock) {
            openDatabase(context);
            CacheRecord cacheRecord = null;
            Cursor cursor = database.query("CachedItems", null,
                    "key=?", new String[]{key}, null, null, null);

            if (cursor.moveToFirst()) {
                cacheRecord = readEntry(cursor);
            }
            cursor.close();

            if (cacheRecord != null) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("last_upd", System.currentTimeMillis());
                    database.update("CachedItems", values, "key=?", new String[]{key});
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            database.close();
            return cacheRecord;
        }
    }

    /**
     * Returns every row whose columnName matches key as a bound argument. It gives an empty list
     * when none match and null for an empty key, so callers must check both. columnName is
     * concatenated into the SQL and must name a real column.
     */
    public List<CacheRecord> getAllByColumn(@NonNull Context context, String key, @NonNull String columnName) {
        if (StringUtils2.isEmpty(key)) {
            return null;
        }

        synchronized (lock) {
            openDatabase(context);

            Cursor cursor = database.query("CachedItems", null,
                    columnName + "=?", new String[]{key}, null, null, null);

            // The query selects all columns, so readEntry finds id and never yields null here.
            List<CacheRecord> cacheRecordList = new ArrayList<>(cursor.getCount());

            CacheRecord cacheRecord;
            while (cursor.moveToNext()) {
                cacheRecord = readEntry(cursor);
                cacheRecordList.add(cacheRecord);
            }
            cursor.close();

            database.close();
            return cacheRecordList;
        }
    }

    /**
     * Measures the cache from disk while currentSize is still -1 and deletes the oldest files
     * until the total is at or below MAX_CACHE_SIZE. After any run currentSize is non-negative, so
     * later calls return at once and insertOrUpdate keeps the total from then on. The early check
     * reads currentSize outside the lock.
     */
    public void trimToLimit(Context context) {
        if (currentSize >= 0) {
            return;
        }
        synchronized (lock) {
            openDatabase(context);
            Cursor cursor = null;
            try {
                database.beginTransaction();
                cursor = database.query("CachedItems",
                        new String[]{"path"},
                        null, null, null, null, "last_upd ASC");

                int count = cursor.getCount();
                // With an empty index the total is 0; the finally block still ends the transaction
                // and closes the database.
                if (count == 0) {
                    currentSize = 0;
                    return;
                }
                List<Pair<String, Long>> files = new ArrayList<>(count);
                currentSize = 0;
                String path;
                long size;
                int columnIndex = cursor.getColumnIndex("path");
                while (cursor.moveToNext()) {
                    path = cursor.getString(columnIndex);
                    // The size is the file's current length, not the stored file_size column;
                    // missing files count as 0.
                    size = new File(path).length();
                    currentSize += size;
                    files.add(new Pair<>(path, size));
                }
                NetworkUtils.closeCursor(cursor);
                if (currentSize > MAX_CACHE_SIZE) {
                    List<String> pathsToRemove = new ArrayList<>(files.size());
                    // Files of 100, 100 and 80 MiB listed oldest first total 280 MiB. Deleting the
                    // first brings the total to 180 MiB, which is within the limit, so the loop
                    // stops after one file.
                    for (Pair<String, Long> pair : files) {
                        String fileName = pair.first;
                        long filesize = pair.second;
                        new File(fileName).delete();
                        pathsToRemove.add(DatabaseUtils.sqlEscapeString(fileName));
                        currentSize -= filesize;
                        if (currentSize <= MAX_CACHE_SIZE) {
                            break;
                        }
                    }
                    database.delete("CachedItems",
                            "path IN (" + TextUtils.join(",", pathsToRemove.toArray(new String[0])) + ")", null);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                currentSize = 0;
            } finally {
                NetworkUtils.closeCursor(cursor);
                database.endTransaction();
                database.close();
            }

        }
    }

    /**
     * Stores a key and path pair with all three extras null.
     */
    public void put(Context context, String key, String path) {
        insertOrUpdate(context, key, path, null, null, null);
    }

    /**
     * Immutable row value returned by get and getAllByColumn; the extra fields are null when
     * unset.
     */
    public static class CacheRecord {
        public final String key;
        public final String path;
        public final String extra1;
        public final String extra2;
        public final String extra3;

        public CacheRecord(String key, String path, String extra1, String extra2, String extra3) {
            this.key = key;
            this.path = path;
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.extra3 = extra3;
        }
    }

    /**
     * At schema version 2, onCreate builds the full table for new databases and onUpgrade adds
     * columns to databases made at earlier versions.
     */
    private static final class CacheDbHelper extends SQLiteOpenHelper {

        CacheDbHelper(Context context) {
            super(context, "com_example_cache.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // key is not declared unique; insertOrUpdate keeps one row per key by updating any
            // existing match.
            db.execSQL("CREATE TABLE CachedItems (id INTEGER PRIMARY KEY, path TEXT, key TEXT,extra_1 TEXT, extra_2 TEXT, extra_3 TEXT, last_upd INTEGER , file_size INTEGER ) ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                db.execSQL("ALTER TABLE CachedItems ADD COLUMN extra_1 TEXT");
                db.execSQL("ALTER TABLE CachedItems ADD COLUMN extra_2 TEXT");
                db.execSQL("ALTER TABLE CachedItems ADD COLUMN extra_3 TEXT");
            }
            // Adds file_size and fills it from each file's length; rows whose file no longer
            // exists are deleted instead.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE CachedItems ADD COLUMN file_size INTEGER");
                db.beginTransaction();
                try {
                    try (Cursor cursor = db.query("CachedItems", new String[]{"id", "path"},
                            null, null, null, null, null)) {
                        int count = cursor.getCount();
                        if (count > 0) {
                            final Set<Long> ids = new HashSet<>(count);
                            int idColumn = cursor.getColumnIndex("id");
                            int pathColumn = cursor.getColumnIndex("path");

                            final ContentValues values = new ContentValues();
                            while (cursor.moveToNext()) {
                                final String path = cursor.getString(pathColumn);
                                final File file = new File(path);
                                final long id = cursor.getLong(idColumn);
                                // Rows whose file is gone are dropped
                                if (!file.exists()) {
                                    ids.add(id);
                                    continue;
                                }

                                values.clear();
                                values.put("file_size", file.length());

                                // Every other column is copied back from the row as a string, so
                                // the update writes the same values plus the new size.
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    String originaName = cursor.getColumnName(i);
                                    if ("file_size".equals(originaName)) {
                                        continue;
                                    }
                                    values.put(originaName, cursor.getString(i));
                                }

                                db.update("CachedItems", values, "id=?", new String[]{Long.toString(id)});
                            }

                            // Stale ids are collected during the scan and deleted only after the
                            // cursor has been read through.
                            for (long id : ids) {
                                db.delete("CachedItems", "id=?", new String[]{Long.toString(id)});
                            }
                        }

                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
