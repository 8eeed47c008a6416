/*
 * A serializable ORMLite base class for caller ID data about one phone number. Its column name
 * constants match the columns of the offline_caller_id table created by the Room migrations. Only
 * the annotated fields map to columns; the suggestion flag, geolocation and premium metadata are
 * not stored in these tables.
 */
package com.dormezo.caller_id.db.entities;

import androidx.annotation.Nullable;

import app.callerid.db.GeoLocation2;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * entity which can be stored in DB for caller Id info for a phone number
 */
public abstract class BaseContactIdEntity implements Serializable {
    public static final String IS_BIG_SPAMMER_COLUMN = "is_big_spammer";
    public static final String REPORTED_AS_SPAM_COLUMN = "reported_as_spam";
    public static final String PHOTO_PATH_COLUMN = "photo_path";
    public static final String THUMBNAIL_PATH_COLUMN = "thumbnail_path";
    public static final String NAME_COLUMN = "name";
    public static final String ID_COLUMN = "_id";
    public static final String PHONE_NUMBER_COLUMN = "phone_number";
    /**
     * Fixed so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -8035451086787837163L;
    /**
     * The database assigns this key when a row is inserted.
     */
    @DatabaseField(columnName = ID_COLUMN, generatedId = true)
    public long _id;

    @DatabaseField(columnName = NAME_COLUMN)
    @Nullable
    public String name;

    /**
     * Indexed because rows are looked up by phone number.
     */
    @DatabaseField(columnName = PHONE_NUMBER_COLUMN, index = true)
    public String phoneNumber;

    @DatabaseField(columnName = THUMBNAIL_PATH_COLUMN)
    public String thumbnailPath;

    @DatabaseField(columnName = PHOTO_PATH_COLUMN)
    public String photoPath;

    @DatabaseField(columnName = REPORTED_AS_SPAM_COLUMN)
    public int reportedAsSpam;

    @DatabaseField(columnName = IS_BIG_SPAMMER_COLUMN)
    public boolean isBigSpammer;

    /**
     * Has no DatabaseField annotation, so ORMLite neither reads nor writes it; the same holds for
     * the two fields below.
     */
    public boolean isNameSuggested;

    @Nullable
    public GeoLocation2 geoLocation;
    @Nullable
    public PremiumMetadataEntity premiumMetadataEntity;
}
