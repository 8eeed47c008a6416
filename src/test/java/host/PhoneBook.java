/*
 * Adds contacts to the address-book provider for tests and checks whether they remain, all through
 * the Robolectric application's content resolver. Each add applies one batch. The batch makes a
 * raw contact with no account, then data rows for the name, one mobile number per phone and an
 * optional birthday event, each tied to that raw contact by back reference. The contact id is then
 * read from the raw contact's row.
 */
package host;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/** Contacts the user keeps in the phone's address book (after HostStandIns.register()). */
public final class PhoneBook {
    private PhoneBook() {
    }

    /** Adds a contact with a name and phones; returns its contact id. */
    public static long add(String name, String... phones) throws Exception {
        return insert(name, null, phones);
    }

    /** Adds a contact with a name, a phone and a birthday (yyyy-MM-dd); returns its contact id. */
    public static long addWithBirthday(String name, String phone, String birthday) throws Exception {
        return insert(name, birthday, phone);
    }

    private static long insert(String name, String birthday, String... phones) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This must stay operation 0. Each data row back-references result 0 for its
        // RAW_CONTACT_ID, and the id is taken from result 0's uri below.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String p : phones)
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, p).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        // The birthday goes in as given, with no format check. A null from add means no event row
        // is written.
        if (birthday != null)
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, birthday).withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // parseId takes the uri's last segment, so .../raw_contacts/7 gives 7. That is the raw
        // contact id, not yet the contact id.
        long raw = ContentUris.parseId(r.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        try (Cursor c = r.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID}, RawContacts._ID + "=?", new String[]{"" + raw}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Whether the contact is still in the address book. */
    public static boolean exists(long contactId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts._ID + "=?", new String[]{"" + contactId}, null)) {
            // A null cursor counts as missing; otherwise any matching row means the contact
            // exists.
            return c != null && c.moveToFirst();
        }
    }
}
