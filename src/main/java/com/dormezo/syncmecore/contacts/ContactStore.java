package com.dormezo.syncmecore.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Finds numbers in the call log.
 */
public final class ContactStore {
    public static final ContactStore instance = new ContactStore();

    private ContactStore() {
    }

    /**
     * The latest call with this number, or null when there is none or the call log can't be read.
     */
    @Nullable
    public ContactEntry findByPhoneNumber(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                CallLog.Calls.NUMBER + "=?", new String[]{phoneNumber},
                CallLog.Calls.DATE + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return new ContactEntry(cursor.getString(0), cursor.getLong(1));
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
