/*
 * Maps ContactIdEntity's columns onto the copy_to_clipboard_history table, adding no fields of its
 * own.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "copy_to_clipboard_history")
public class CopyToClipboardEntity extends ContactIdEntity {
}
