package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Number the user marked as never to be blocked.
 */
@DatabaseTable(tableName = "white_list")
public class WhiteListEntity extends ContactIdEntity {
}
