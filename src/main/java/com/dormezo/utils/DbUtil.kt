/*
 * Reports whether a named table exists by querying sqlite_master; use closes the cursor.
 */
package com.dormezo.utils

import android.database.sqlite.SQLiteDatabase

object DbUtil {
    @JvmStatic
    fun isTableExists(db: SQLiteDatabase, tableName: String): Boolean =
        db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(tableName)).use { it.moveToFirst() }
}
