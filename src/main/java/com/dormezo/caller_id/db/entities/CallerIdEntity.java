/*
 * Maps one call of the history onto the caller_id table, adding direction, block and missed flags
 * to the caller ID columns inherited from ContactIdEntity.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One call of the call history.
 */
@DatabaseTable(tableName = "caller_id")
public class CallerIdEntity extends ContactIdEntity {
    private static final long serialVersionUID = -2651370935416425370L;

    @DatabaseField(columnName = "is_incoming")
    public boolean isIncoming;

    @DatabaseField(columnName = "is_blocked")
    public boolean isBlocked;

    @DatabaseField(columnName = "is_missed")
    public boolean isMissed;
}
