package com.dormezo.caller_id.db.entities;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Caller ID info of a phone number as kept by one history table (calls, spam, searches, ...).
 */
public abstract class ContactIdEntity extends BaseContactIdEntity {
    public static final String TIMESTAMP_COLUMN = "timestamp";
    public static final String CONTACT_KEY_COLUMN = "contact_key";
    public static final String IS_DEVICE_CONTACT_COLUMN = "is_device_contact";
    public static final String IS_FETCH_RETRY_REQUIRED_COLUMN = "is_fetch_retry_required";

    private static final long serialVersionUID = 4120348826718250143L;

    /**
     * Every table holding ContactIdEntity rows; caller ID updates are written to each of them.
     */
    public static final List<Class<? extends ContactIdEntity>> DERIVED_CLASSES = Collections.unmodifiableList(Arrays.<Class<? extends ContactIdEntity>>asList(
            CallerIdEntity.class, SpamCallEntity.class, SearchEntity.class, SenderIdEntity.class,
            CopyToClipboardEntity.class, WhiteListEntity.class));

    @DatabaseField(columnName = TIMESTAMP_COLUMN, index = true)
    public long timestamp;

    @DatabaseField(columnName = CONTACT_KEY_COLUMN)
    @Nullable
    public String contactKey;

    @DatabaseField(columnName = IS_DEVICE_CONTACT_COLUMN)
    public boolean isDeviceContact;

    @DatabaseField(columnName = IS_FETCH_RETRY_REQUIRED_COLUMN)
    public boolean isFetchRetryRequired;

    /**
     * Kept in the social networks table, keyed by phone number.
     */
    @Nullable
    public List<SocialNetworkEntity> socialNetworks;
}
