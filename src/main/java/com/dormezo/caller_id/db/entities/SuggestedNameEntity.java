/*
 * Maps the suggested_name table, which holds at most one user-suggested name per phone number.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Name the user suggested for a phone number.
 */
@DatabaseTable(tableName = "suggested_name")
public class SuggestedNameEntity implements Serializable {
    public static final String PHONE_NUMBER_COLUMN = "phone_number";

    private static final long serialVersionUID = -1386905513356107247L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public long _id;

    /**
     * unique puts a constraint on the column, so inserting a second row for the same number fails
     * in the database instead of adding a row.
     */
    @DatabaseField(columnName = PHONE_NUMBER_COLUMN, unique = true)
    public String phoneNumber;

    @DatabaseField(columnName = "suggested_name")
    public String suggestedName;
}
