// Base of the one-table stand-ins for phone providers (call log, SMS): an in-memory SQLite table behind
// query/insert/update/delete, with the uri deciding which rows (see rows()).
package host.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Keeps one table in an in-memory SQLite database made in onCreate, so its rows are lost with the
 * process, unlike the phone's providers, which keep theirs on disk.
 */
abstract class TableProviderStandIn extends ContentProvider {
    private final String table, create;
    protected SQLiteDatabase db;

    TableProviderStandIn(String table, String create) {
        this.table = table;
        this.create = create;
    }

    /** The rows a uri names, as a where clause (null: all); throws IllegalArgumentException for an unknown uri. */
    abstract String rows(Uri uri);

    /** The values an insert through this uri stores. */
    ContentValues values(Uri uri, ContentValues values) {
        return values;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL(create);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        String rows = rows(uri);
        if (rows != null) qb.appendWhere(rows);
        return qb.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows(uri);
        long id = db.insertOrThrow(table, null, values(uri, new ContentValues(values)));
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table, values, where(rows(uri), selection), args);
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table, where(rows(uri), selection), args);
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type here, unlike the phone's call-log and SMS providers, which give one for
        // each uri.
        return null;
    }

    static String idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? "_id = " + last : null;
    }

    private static String where(String rows, String selection) {
        return rows == null ? selection : selection == null || selection.isEmpty() ? rows : rows + " AND (" + selection + ")";
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
