package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Sender of a received SMS.
 */
@DatabaseTable(tableName = "sender_id")
public class SenderIdEntity extends ContactIdEntity {
}
