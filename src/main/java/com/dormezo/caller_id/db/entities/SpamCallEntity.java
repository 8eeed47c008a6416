package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Phone number the user blocked as spam.
 */
@DatabaseTable(tableName = "spam_call")
public class SpamCallEntity extends ContactIdEntity {
}
