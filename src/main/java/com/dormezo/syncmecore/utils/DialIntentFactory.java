package com.dormezo.syncmecore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds intents for calling, texting and opening device contacts.
 */
public final class DialIntentFactory {

    private DialIntentFactory() {
    }

    /** Opens the dialer with the number filled in. */
    @NonNull
    public static Intent createDialIntent(@Nullable String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber == null ? "" : phoneNumber, null));
    }

    /** Calls the number at once; needs the CALL_PHONE permission. */
    @NonNull
    public static Intent createCallIntent(@Nullable String phoneNumber) {
        return new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber == null ? "" : phoneNumber, null));
    }

    /** Opens the SMS app addressed to all given numbers, with an optional body. */
    @NonNull
    public static Intent createSmsIntent(@Nullable String body, @NonNull String[] phoneNumbers) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(",", phoneNumbers)));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }

    /** Null when no installed app can add a contact. */
    @Nullable
    public static Intent createAddContactIntent(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** Prefers the lookup key; null when neither key nor id is given or no app can show the contact. */
    @Nullable
    public static Intent createViewContactIntent(@Nullable Context context, @Nullable String contactId, @Nullable String lookupKey, boolean newTask) {
        if (context == null) {
            return null;
        }
        final Uri contactUri;
        if (!TextUtils.isEmpty(lookupKey)) {
            contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        } else if (!TextUtils.isEmpty(contactId)) {
            contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        } else {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
