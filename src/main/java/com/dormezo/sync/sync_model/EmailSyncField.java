/*
 * Wraps one Email as a sync field of type EMAIL, which Gson stores under email. Equality goes by
 * the Email value, and no entry is ranked better than another.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * One email entry for sync.
 */
public class EmailSyncField extends SyncField {
    private static final long serialVersionUID = 2817730953356226451L;
    @SerializedName("email")
    private Email mEmail;

    public EmailSyncField() {
    }

    public EmailSyncField(boolean isSavedAsDeviceData, DataSource dataSource, Email email) {
        super(isSavedAsDeviceData, dataSource);
        mEmail = email;
    }

    @NonNull
    @Override
    public SyncFieldType getType() {
        return SyncFieldType.EMAIL;
    }

    @Override
    public boolean isBetterThan(SyncField syncField) {
        // Always false, so comparisons never prefer one email field over another.
        return false;
    }

    public Email getEmail() {
        return mEmail;
    }

    @NotNull
    @Override
    public String toString() {
        return "EmailSyncField{" +
                "mEmail=" + mEmail +
                '}';
    }

    /**
     * Uses Email.equals (trimmed, case-insensitive address). A missing email equals only another
     * missing one.
     */
    @Override
    public boolean isEquals(SyncField syncField) {
        // Also rejects null and fields of any other type.
        if (!(syncField instanceof EmailSyncField))
            return false;

        Email that = ((EmailSyncField) syncField).getEmail();
        // When this side has an email it delegates to Email.equals, which receives null if the
        // other field holds no email.
        if (mEmail != null)
            return mEmail.equals(that);
        else
            return that == null;
    }
}
