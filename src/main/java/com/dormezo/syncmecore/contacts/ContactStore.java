package com.dormezo.syncmecore.contacts;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.contacts.util.CallLogReader;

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
        // The number may be normalized ("12025550123") while the log keeps what the phone wrote
        // ("+12025550123"), so the call log reader's number forms are used.
        final Long callTime = CallLogReader.INSTANCE.getLastCallTime(context, phoneNumber, null);
        return callTime == null ? null : new ContactEntry(phoneNumber, callTime);
    }
}
