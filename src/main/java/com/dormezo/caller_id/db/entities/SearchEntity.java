package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A number the user searched for.
 */
@DatabaseTable(tableName = "search_history")
public class SearchEntity extends ContactIdEntity {
}
