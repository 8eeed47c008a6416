// Stands in for the phone's SMS provider (authority sms): the sms table, content://sms, sms/inbox, sms/sent and
// sms/#, with the columns of a received or sent text.
package host.standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.List;

public class SmsProviderStandIn extends TableProviderStandIn {
    public SmsProviderStandIn() {
        super("sms", "CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, date INTEGER,"
                + " date_sent INTEGER NOT NULL DEFAULT 0, read INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0,"
                + " status INTEGER NOT NULL DEFAULT -1, type INTEGER, body TEXT, service_center TEXT, sub_id INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    String rows(Uri uri) {
        List<String> s = uri.getPathSegments();
        String id = idOf(uri);
        if (s.isEmpty() || s.size() == 1 && id != null) return id;
        if (s.size() == 1 && "inbox".equals(s.get(0))) return "type = " + Telephony.Sms.MESSAGE_TYPE_INBOX;
        if (s.size() == 1 && "sent".equals(s.get(0))) return "type = " + Telephony.Sms.MESSAGE_TYPE_SENT;
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** A message stored through inbox or sent takes that folder's type, the time now and its address's thread. */
    @Override
    ContentValues values(Uri uri, ContentValues v) {
        String folder = uri.getLastPathSegment();
        if ("inbox".equals(folder)) v.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        if ("sent".equals(folder)) v.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
        if (!v.containsKey(Telephony.Sms.DATE)) v.put(Telephony.Sms.DATE, System.currentTimeMillis());
        if (!v.containsKey(Telephony.Sms.THREAD_ID)) {
            try (Cursor c = db.rawQuery("SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                    new String[] {String.valueOf(v.getAsString(Telephony.Sms.ADDRESS))})) {
                c.moveToFirst();
                v.put(Telephony.Sms.THREAD_ID, c.getLong(0));
            }
        }
        return v;
    }
}
