/*
 * Maps one row of the social_network table: one profile of a phone number, with its ids, names,
 * thumbnail and profile link. Rows are linked to a number only through phoneNumber, the key
 * ContactIdEntity.socialNetworks is filled by.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Social network profile found for a phone number.
 */
@DatabaseTable(tableName = "social_network")
public class SocialNetworkEntity implements Serializable {
    public static final String PHONE_NUMBER_COLUMN = "phone_number";

    private static final long serialVersionUID = 7463219954213320873L;

    /**
     * ORMLite assigns this key on insert; it is 0 until then.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public long _id;

    /**
     * Indexed but not unique, so one phone number can have several profile rows, each read back by
     * this column.
     */
    @DatabaseField(columnName = PHONE_NUMBER_COLUMN, index = true)
    public String phoneNumber;

    @DatabaseField(columnName = "social_network_type")
    public String socialNetworkType;

    @DatabaseField(columnName = "social_network_id")
    public String socialNetworkId;

    @DatabaseField(columnName = "id_type")
    public int idType;

    @DatabaseField(columnName = "thumbnail")
    public String thumbnail;

    @DatabaseField(columnName = "first_name")
    public String firstName;

    @DatabaseField(columnName = "middle_name")
    public String middleName;

    @DatabaseField(columnName = "last_name")
    public String lastName;

    @DatabaseField(columnName = "profile_url")
    public String profileUrl;

    @DatabaseField(columnName = "user_name")
    public String userName;
}
