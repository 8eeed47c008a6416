/*
 * Maps one row of the premium_metadata table for a phone number. It holds two boolean fields, dob
 * and gender, and integer counts for nine other kinds of detail. ORMLite reads and writes the
 * fields by their column names.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Counts of the premium details the server holds for a phone number.
 */
@DatabaseTable(tableName = "premium_metadata")
public class PremiumMetadataEntity implements Serializable {
    public static final String PHONE_NUMBER_COLUMN = "phone_number";

    private static final long serialVersionUID = 2290374410751316712L;

    /**
     * generatedId makes ORMLite assign the key on insert, so a row built in code keeps 0 here
     * until it is created.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public long _id;

    /**
     * The column is indexed but not unique, so lookups by PHONE_NUMBER_COLUMN are fast, yet
     * several rows may share one number.
     */
    @DatabaseField(columnName = PHONE_NUMBER_COLUMN, index = true)
    public String phoneNumber;

    @DatabaseField(columnName = "dob")
    public boolean dob;

    @DatabaseField(columnName = "gender")
    public boolean gender;

    @DatabaseField(columnName = "addresses")
    public int addresses;

    @DatabaseField(columnName = "educations")
    public int educations;

    @DatabaseField(columnName = "emails")
    public int emails;

    @DatabaseField(columnName = "jobs")
    public int jobs;

    @DatabaseField(columnName = "languages")
    public int languages;

    @DatabaseField(columnName = "names")
    public int names;

    @DatabaseField(columnName = "origin_countries")
    public int originCountries;

    @DatabaseField(columnName = "phones")
    public int phones;

    @DatabaseField(columnName = "social_networks")
    public int socialNetworks;
}
