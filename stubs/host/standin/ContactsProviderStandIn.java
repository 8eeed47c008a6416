// Stands in for the phone's contacts provider (authority com.android.contacts): contacts, raw contacts, data rows,
// phone lookup, contact photos, aggregation exceptions, settings and the profile, as far as this app uses them.
// One contact per raw contact, unless aggregation exceptions join them; no automatic aggregation.
package host.standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, LOOKUP = 4, LOOKUP_ID = 5, LOOKUP_PHOTO = 6,
            LOOKUP_ID_PHOTO = 7, RAW = 8, RAW_ID = 9, DATA = 10, DATA_ID = 11, PHONES = 12, EMAILS = 13, POSTALS = 14,
            PHONE_LOOKUP = 15, AGG = 16, SETTINGS = 17, PROFILE_RAW = 18, PROFILE_DATA = 19;
    private static final UriMatcher M = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"contacts", "contacts/#", "contacts/#/photo", "contacts/lookup/*", "contacts/lookup/*/#",
                "contacts/lookup/*/photo", "contacts/lookup/*/#/photo", "raw_contacts", "raw_contacts/#", "data", "data/#",
                "data/phones", "data/emails", "data/postals", "phone_lookup/*", "aggregation_exceptions", "settings",
                "profile/raw_contacts", "profile/data"};
        for (int i = 0; i < paths.length; i++) M.addURI(ContactsContract.AUTHORITY, paths[i], i + 1);
    }

    private SQLiteDatabase db, profileDb;

    @Override
    public boolean onCreate() {
        db = open(false);
        profileDb = open(true);
        return true;
    }

    private static SQLiteDatabase open(boolean profile) {
        // The database lives only in memory, so every contact, raw contact and data row is lost
        // when the process ends, whereas the phone's provider keeps them in a file.
        SQLiteDatabase d = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder(), dataView = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
            dataView.append(", d.data").append(i).append(" AS data").append(i);
        }
        d.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER NOT NULL DEFAULT 0,"
                + " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER)");
        d.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT)");
        d.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0" + data + ")");
        d.execSQL("CREATE TABLE aggregation_exceptions(type INTEGER, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER,"
                + " UNIQUE(raw_contact_id1, raw_contact_id2) ON CONFLICT REPLACE)");
        d.execSQL("CREATE TABLE settings(account_name TEXT, account_type TEXT, ungrouped_visible INTEGER, should_sync INTEGER)");
        // Name, photo and has_phone_number are derived from the data rows of the contact's raw contacts.
        String kind = "(SELECT d.%s FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id"
                + " AND d.mimetype = '%s' AND d.%1$s IS NOT NULL ORDER BY d.is_super_primary DESC, d._id LIMIT 1)";
        d.execSQL("CREATE VIEW view_c AS SELECT c._id AS _id, c.starred AS starred, c.times_contacted AS times_contacted,"
                + " c.last_time_contacted AS last_time_contacted,"
                + " (SELECT group_concat('r' || _id, '.') FROM raw_contacts WHERE contact_id = c._id) AS lookup,"
                + " COALESCE(" + String.format(kind, "data1", StructuredName.CONTENT_ITEM_TYPE) + ", "
                + String.format(kind, "data1", Organization.CONTENT_ITEM_TYPE) + ", " + String.format(kind, "data1", Phone.CONTENT_ITEM_TYPE)
                + ", " + String.format(kind, "data1", Email.CONTENT_ITEM_TYPE) + ") AS display_name,"
                + " CAST(" + String.format(kind, "data1", Phone.CONTENT_ITEM_TYPE) + " IS NOT NULL AS INTEGER) AS has_phone_number,"
                + " " + String.format(kind, "data15", Photo.CONTENT_ITEM_TYPE).replace("SELECT d.data15", "SELECT d._id") + " AS photo_id"
                + " FROM contacts c");
        // display_name_alt only repeats display_name and in_visible_group is fixed at 1, whereas
        // the phone's provider gives a family-name-first alternative form and works out visibility
        // from groups and settings.
        d.execSQL("CREATE VIEW view_contacts AS SELECT *, display_name AS display_name_alt, CASE WHEN photo_id IS NULL THEN NULL"
                + " ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_thumb_uri,"
                + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
                + " 1 AS in_visible_group FROM view_c");
        d.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
                + " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary" + dataView
                + ", r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type, c.lookup AS lookup,"
                + " c.display_name AS display_name, c.has_phone_number AS has_phone_number, c.starred AS starred,"
                + " c.times_contacted AS times_contacted, c.photo_id AS photo_id, c.photo_uri AS photo_uri,"
                + " c.photo_thumb_uri AS photo_thumb_uri, c.in_visible_group AS in_visible_group"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON r.contact_id = c._id");
        d.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, lookup, display_name, data1 AS number, data2 AS type,"
                + " data3 AS label, data4 AS normalized_number, photo_id, photo_uri, photo_thumb_uri, starred, has_phone_number,"
                + " in_visible_group, times_contacted, contact_id, _id AS data_id FROM view_data WHERE mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'");
        if (profile) {
            // Profile ids start at Profile.MIN_ID, so ContactsContract.isProfileId holds for them.
            long min = ContactsContract.Profile.MIN_ID - 1;
            d.execSQL("INSERT INTO sqlite_sequence(name, seq) VALUES ('contacts', " + min + "), ('raw_contacts', " + min
                    + "), ('data', " + min + ")");
        }
        return d;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int m = M.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase d = db;
        switch (m) {
            case CONTACTS: qb.setTables("view_contacts"); break;
            case CONTACT: case LOOKUP: case LOOKUP_ID:
                qb.setTables("view_contacts");
                qb.appendWhere("_id = " + contactId(uri));
                break;
            case CONTACT_PHOTO: case LOOKUP_PHOTO: case LOOKUP_ID_PHOTO:
                qb.setTables("view_data");
                qb.appendWhere("_id = (SELECT photo_id FROM view_contacts WHERE _id = " + contactId(uri) + ")");
                break;
            case RAW: case RAW_ID: case PROFILE_RAW:
                d = m == PROFILE_RAW ? profileDb : db;
                qb.setTables("raw_contacts");
                if (m == RAW_ID) qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case DATA: case DATA_ID: case PHONES: case EMAILS: case POSTALS: case PROFILE_DATA:
                d = m == PROFILE_DATA || (m == DATA_ID && ContactsContract.isProfileId(ContentUris.parseId(uri))) ? profileDb : db;
                qb.setTables("view_data");
                String where = dataWhere(m, uri);
                if (where != null) qb.appendWhere(where);
                break;
            case PHONE_LOOKUP:
                qb.setTables("view_phone_lookup");
                qb.appendWhere("data_id IN (" + phoneMatches(uri.getLastPathSegment()) + ")");
                break;
            case AGG: qb.setTables("aggregation_exceptions"); break;
            case SETTINGS: qb.setTables("settings"); break;
            default: throw unknown(uri);
        }
        return qb.query(d, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = M.match(uri);
        long id;
        switch (m) {
            case RAW: case PROFILE_RAW: {
                // A new raw contact gets a contact of its own.
                SQLiteDatabase d = m == RAW ? db : profileDb;
                ContentValues v = new ContentValues(values);
                v.put("contact_id", d.insertOrThrow("contacts", "last_time_contacted", new ContentValues()));
                id = d.insertOrThrow("raw_contacts", null, v);
                break;
            }
            case DATA: case PHONES: case EMAILS: case POSTALS: {
                ContentValues v = dataValues(values);
                Long raw = v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                id = (raw != null && ContactsContract.isProfileId(raw) ? profileDb : db).insertOrThrow("data", null, v);
                break;
            }
            case SETTINGS:
                db.insertOrThrow("settings", null, values);
                changed();
                return uri;
            default: throw unknown(uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int m = M.match(uri), n;
        switch (m) {
            case CONTACTS: case CONTACT: case LOOKUP: case LOOKUP_ID:
                n = db.update("contacts", values, where("view_contacts", m == CONTACTS ? selection : and("_id = " + contactId(uri), selection)), args);
                break;
            case DATA: case DATA_ID:
                n = dataDb(m, uri).update("data", values, where("view_data", and(dataWhere(m, uri), selection)), args);
                break;
            case AGG: n = aggregate(values); break;
            default: throw unknown(uri);
        }
        if (n > 0) changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int m = M.match(uri), n;
        switch (m) {
            case CONTACT: case LOOKUP: case LOOKUP_ID:
                // Deleting a contact deletes its raw contacts and their data.
                n = deleteRaw("contact_id = " + contactId(uri), null) > 0 ? 1 : 0;
                break;
            case RAW: case RAW_ID:
                n = deleteRaw(where("raw_contacts", m == RAW_ID ? and("_id = " + ContentUris.parseId(uri), selection) : selection), args);
                break;
            case DATA: case DATA_ID: case PHONES: case EMAILS: case POSTALS: case PROFILE_DATA:
                n = dataDb(m, uri).delete("data", where("view_data", and(dataWhere(m, uri), selection)), args);
                break;
            default: throw unknown(uri);
        }
        if (n > 0) changed();
        return n;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        db.beginTransaction();
        profileDb.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            profileDb.setTransactionSuccessful();
            return results;
        } finally {
            profileDb.endTransaction();
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gives a null type here, whereas the phone's provider answers with the table's
        // directory or item MIME type, such as Contacts.CONTENT_TYPE for the contacts directory.
        return null;
    }

    /**
     * Rows are removed at once here, whereas for a caller that is not a sync adapter, the phone's
     * provider only marks a raw contact of an account as deleted and leaves its removal to the
     * sync adapter.
     */
    private int deleteRaw(String where, String[] args) {
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
        db.delete("aggregation_exceptions", "raw_contact_id1 IN (SELECT _id FROM raw_contacts WHERE " + where
                + ") OR raw_contact_id2 IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args == null ? null : twice(args));
        int n = db.delete("raw_contacts", where, args);
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        return n;
    }

    private static String[] twice(String[] args) {
        String[] both = new String[args.length * 2];
        System.arraycopy(args, 0, both, 0, args.length);
        System.arraycopy(args, 0, both, args.length, args.length);
        return both;
    }

    /** KEEP_TOGETHER moves the second raw contact's contact into the first one's; KEEP_SEPARATE splits the second off. */
    private int aggregate(ContentValues v) {
        long r1 = v.getAsLong(AggregationExceptions.RAW_CONTACT_ID1), r2 = v.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
        int type = v.getAsInteger(AggregationExceptions.TYPE);
        db.insertOrThrow("aggregation_exceptions", null, v);
        long c1 = longFor("SELECT contact_id FROM raw_contacts WHERE _id = " + r1);
        long c2 = longFor("SELECT contact_id FROM raw_contacts WHERE _id = " + r2);
        if (c1 < 0 || c2 < 0) return 1;
        if (type == AggregationExceptions.TYPE_KEEP_TOGETHER && c1 != c2) {
            db.execSQL("UPDATE contacts SET starred = (SELECT MAX(starred) FROM contacts WHERE _id IN (" + c1 + ", " + c2 + ")) WHERE _id = " + c1);
            db.execSQL("UPDATE raw_contacts SET contact_id = " + c1 + " WHERE contact_id = " + c2);
            db.delete("contacts", "_id = " + c2, null);
        } else if (type == AggregationExceptions.TYPE_KEEP_SEPARATE && c1 == c2) {
            long c = db.insertOrThrow("contacts", "last_time_contacted", new ContentValues());
            db.execSQL("UPDATE raw_contacts SET contact_id = " + c + " WHERE _id = " + r2);
        }
        return 1;
    }

    private long longFor(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        }
    }

    /** The contact of a contacts/# or contacts/lookup/KEY[/#] uri; a lookup key names the contact's raw contacts. */
    private long contactId(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (!"lookup".equals(s.get(1))) return Long.parseLong(s.get(1));
        for (String part : s.get(2).split("\\.")) {
            if (!part.matches("r\\d+")) continue;
            long id = longFor("SELECT contact_id FROM raw_contacts WHERE _id = " + part.substring(1));
            if (id >= 0) return id;
        }
        return -1;
    }

    /** Data ids of the phone rows whose number matches, compared the way the phone compares caller numbers. */
    private String phoneMatches(String number) {
        StringBuilder ids = new StringBuilder("-1");
        try (Cursor c = db.rawQuery("SELECT data_id, number FROM view_phone_lookup", null)) {
            while (c.moveToNext()) {
                if (c.getString(1) != null && PhoneNumberUtils.compare(number, c.getString(1))) ids.append(',').append(c.getLong(0));
            }
        }
        return ids.toString();
    }

    private static String dataWhere(int m, Uri uri) {
        switch (m) {
            case DATA_ID: return "_id = " + ContentUris.parseId(uri);
            case PHONES: return "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
            case EMAILS: return "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'";
            case POSTALS: return "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
            default: return null;
        }
    }

    private SQLiteDatabase dataDb(int m, Uri uri) {
        return m == PROFILE_DATA || (m == DATA_ID && ContactsContract.isProfileId(ContentUris.parseId(uri))) ? profileDb : db;
    }

    private static String where(String view, String selection) {
        return "_id IN (SELECT _id FROM " + view + (selection == null || selection.isEmpty() ? "" : " WHERE " + selection) + ")";
    }

    private static String and(String a, String b) {
        return a == null ? b : b == null || b.isEmpty() ? a : a + " AND (" + b + ")";
    }

    /** What the provider adds to a data row: a name's display form, a phone number's E.164 form. */
    private static ContentValues dataValues(ContentValues values) {
        ContentValues v = new ContentValues(values);
        String mimetype = v.getAsString(ContactsContract.Data.MIMETYPE), data1 = v.getAsString("data1");
        // Only the given and family names build the display name here, and only when data1 is
        // absent, whereas the phone's provider also uses prefix, middle name and suffix, and
        // splits a supplied display name into its parts.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && data1 == null) {
            String name = ((v.getAsString(StructuredName.GIVEN_NAME) == null ? "" : v.getAsString(StructuredName.GIVEN_NAME)) + " "
                    + (v.getAsString(StructuredName.FAMILY_NAME) == null ? "" : v.getAsString(StructuredName.FAMILY_NAME))).trim();
            if (!name.isEmpty()) v.put(StructuredName.DISPLAY_NAME, name);
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) && data1 != null && !v.containsKey(Phone.NORMALIZED_NUMBER)) {
            // The country comes from the default locale here, with US when the locale has none,
            // whereas the phone's provider takes it from its detection of the current country.
            String country = Locale.getDefault().getCountry();
            v.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.formatNumberToE164(data1, country.isEmpty() ? "US" : country));
        }
        return v;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null, false);
    }

    private static IllegalArgumentException unknown(Uri uri) {
        return new IllegalArgumentException("Unknown URI " + uri);
    }
}
