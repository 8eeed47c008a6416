/*
 * Implements PhoneThemeDao on top of the caller_id_phone_to_theme table. Inserts go through an
 * INSERT OR REPLACE adapter, while deletes and lookups build an IN (...) list with one placeholder
 * per phone number. Both reads go through readAll, which maps each cursor row to a
 * PhoneThemeEntity. themeType is stored as text through DateThemeConverters, so bind and readAll
 * have to use matching converter calls. insertAll, deleteByPhoneNumbers and
 * setThemeForPhoneNumbers each run in one transaction that commits only if nothing throws.
 */
package caller_id_themes

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.appendPlaceholders
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.themes.db.PhoneThemeDao
import app.themes.db.PhoneThemeEntity
import com.dormezo.caller_id.full_screen_caller_id.Theme
import converters.DateThemeConverters

internal class PhoneToThemeDao_Impl(private val __db: RoomDatabase) : PhoneThemeDao() {

    /**
     * The one converter instance is shared by the insert binder and readAll, so a stored themeType
     * string reads back through the same mapping.
     */
    private val __dateThemeConverters = DateThemeConverters()

    /**
     * nullif(?, 0) binds a rowId of 0 as NULL instead of as id 0. OR REPLACE means a row that
     * conflicts on a constraint is replaced rather than making the insert fail.
     */
    private val __insertionAdapterOfPhoneThemeEntity = object : EntityInsertionAdapter<PhoneThemeEntity>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `caller_id_phone_to_theme` (`_id`,`phoneNumber`,`themeId`,`themeType`) VALUES (nullif(?, 0),?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: PhoneThemeEntity) {
            statement.bindLong(1, entity.rowId)
            statement.bindString(2, entity.phoneNumber)
            val themeId = entity.themeId
            // A null themeId is stored as SQL NULL; readAll checks isNull so it reads back as null
            // rather than as a string.
            if (themeId == null) statement.bindNull(3) else statement.bindString(3, themeId)
            statement.bindString(4, __dateThemeConverters.themeTypeToString(entity.themeType))
        }
    }

    /**
     * Whatever the base class's setThemeForPhoneNumbers does runs as one unit: if it throws,
     * endTransaction runs without setTransactionSuccessful and all its writes roll back.
     */
    override fun setThemeForPhoneNumbers(theme: Theme, phoneNumbers: Collection<String>) {
        __db.beginTransaction()
        try {
            super.setThemeForPhoneNumbers(theme, phoneNumbers)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun insertAll(phoneToThemeItems: Collection<PhoneThemeEntity>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // All items are inserted in one transaction, so a failure on any item also discards
            // the items inserted before it.
            __insertionAdapterOfPhoneThemeEntity.insert(phoneToThemeItems)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun deleteByPhoneNumbers(phoneNumbers: Collection<String>): Int {
        __db.assertNotSuspendingTransaction()
        // For three numbers this builds "... IN(?,?,?)", and the loop binds them to indexes 1, 2
        // and 3 because SQLite parameter indexes start at 1.
        val sql = newStringBuilder().apply {
            append("DELETE FROM caller_id_phone_to_theme WHERE phoneNumber IN(")
            appendPlaceholders(this, phoneNumbers.size)
            append(")")
        }.toString()
        val stmt = __db.compileStatement(sql)
        var argIndex = 1
        for (item in phoneNumbers) {
            stmt.bindString(argIndex++, item)
        }
        __db.beginTransaction()
        try {
            // executeUpdateDelete gives the number of rows deleted, and that number is returned to
            // the caller.
            val result = stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return result
        } finally {
            __db.endTransaction()
        }
    }

    override fun findByPhoneNumbers(phoneNumbers: Collection<String>): List<PhoneThemeEntity> {
        val sql = newStringBuilder().apply {
            append("SELECT * FROM caller_id_phone_to_theme WHERE phoneNumber IN (")
            appendPlaceholders(this, phoneNumbers.size)
            append(")")
        }.toString()
        // The statement is acquired with as many arguments as there are placeholders; readAll
        // releases it when it is done.
        val statement = RoomSQLiteQuery.acquire(sql, phoneNumbers.size)
        var argIndex = 1
        for (item in phoneNumbers) {
            statement.bindString(argIndex++, item)
        }
        return readAll(statement)
    }

    override fun getAll(): List<PhoneThemeEntity> =
        readAll(RoomSQLiteQuery.acquire("SELECT * FROM caller_id_phone_to_theme", 0))

    /**
     * Takes ownership of statement and releases it, so callers must not use it afterwards. Columns
     * are looked up by name, so the column order of SELECT * does not matter, but a missing column
     * throws.
     */
    private fun readAll(statement: RoomSQLiteQuery): List<PhoneThemeEntity> {
        __db.assertNotSuspendingTransaction()
        val cursor = query(__db, statement, false, null)
        try {
            val indexOfRowId = getColumnIndexOrThrow(cursor, "_id")
            val indexOfPhoneNumber = getColumnIndexOrThrow(cursor, "phoneNumber")
            val indexOfThemeId = getColumnIndexOrThrow(cursor, "themeId")
            val indexOfThemeType = getColumnIndexOrThrow(cursor, "themeType")
            // cursor.count sizes the list up front to hold every row.
            val result = ArrayList<PhoneThemeEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    PhoneThemeEntity(
                        cursor.getLong(indexOfRowId),
                        cursor.getString(indexOfPhoneNumber),
                        if (cursor.isNull(indexOfThemeId)) null else cursor.getString(indexOfThemeId),
                        __dateThemeConverters.stringToThemeType(cursor.getString(indexOfThemeType))
                    )
                )
            }
            return result
        } finally {
            // The finally block closes the cursor and gives the statement back even when reading a
            // row throws.
            cursor.close()
            statement.release()
        }
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
