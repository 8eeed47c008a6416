/*
 * Represents one address book contact for the sync engine: identity fields plus the phone, email
 * and photo fields inherited from SyncFieldsContainer, exposed through ContactDetails for display.
 * The phone and email helpers flatten those fields into plain string lists, skipping empty
 * entries. A volatile flag records whether the contact is in an update.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contactdetails.ContactDetails;
import com.dormezo.device.update.DeviceCustomData;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact read from the device address book, with its sync fields and stored metadata.
 */
public class SyncDeviceContact extends SyncFieldsContainer implements ContactDetails {
    private static final long serialVersionUID = 6354918220441710237L;

    private String mId;
    private String mContactKey;
    /**
     * Public, so it is read and written directly, with no setter in between.
     */
    public String displayName;
    public boolean isStarred;
    public boolean isSimContact;
    public long rawContactId;
    public DeviceCustomData metadata;
    /**
     * Volatile, so a change made on one thread is seen by the others without locking.
     */
    private volatile boolean mInUpdateProcess;

    public SyncDeviceContact() {
    }

    public String getId() {
        return mId;
    }

    public void setId(@Nullable String id) {
        mId = id;
    }

    public String getContactKey() {
        return mContactKey;
    }

    public void setContactKey(@Nullable String contactKey) {
        mContactKey = contactKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFullName() {
        return displayName;
    }

    /** The big photo's URL, or null when it has none. */
    @Override
    public String getContactPhotoUrl() {
        PhotoSyncField photo = getBigPhoto();
        // A contact without a big photo yields null, not an empty string.
        return photo != null ? photo.getUrl() : null;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public DeviceCustomData getMetadata() {
        return metadata;
    }

    public boolean isInUpdateProcess() {
        return mInUpdateProcess;
    }

    public void setInUpdateProcess(boolean inUpdateProcess) {
        mInUpdateProcess = inUpdateProcess;
    }

    /** The first phone number, or null when the contact has none. */
    public String getContactPhoneNumber() {
        List<PhoneSyncField> phones = getPhones();
        if (phones != null) {
            for (PhoneSyncField field : phones) {
                // Skips null fields and fields without a number, so a contact whose first entry is
                // blank returns its second number.
                if (field != null && field.getPhone() != null && field.getPhone().getNumber() != null) {
                    return field.getPhone().getNumber();
                }
            }
        }
        return null;
    }

    /** Every phone number, in order. */
    @NonNull
    public List<String> getAllPhones() {
        // A fresh list is built on each call; with no phone fields it is empty, never null.
        List<String> result = new ArrayList<>();
        List<PhoneSyncField> phones = getPhones();
        if (phones != null) {
            for (PhoneSyncField field : phones) {
                if (field != null && field.getPhone() != null && field.getPhone().getNumber() != null) {
                    result.add(field.getPhone().getNumber());
                }
            }
        }
        return result;
    }

    /** Every phone number as the address book holds it (numbers are stored unnormalized). */
    @NonNull
    public List<String> getAllPhonesNotNormalized() {
        // Returns exactly what getAllPhones returns; neither path applies any normalizing step.
        return getAllPhones();
    }

    /** Every email address, in order. */
    @NonNull
    public List<String> getAllEmails() {
        List<String> result = new ArrayList<>();
        List<EmailSyncField> emails = getEmails();
        if (emails != null) {
            for (EmailSyncField field : emails) {
                // Entries without an Email or address are skipped, as with phones.
                if (field != null && field.getEmail() != null && field.getEmail().getAddress() != null) {
                    result.add(field.getEmail().getAddress());
                }
            }
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncDeviceContact{id=" + mId + ", key=" + mContactKey + ", name=" + displayName + '}';
    }
}
