package missedcall.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class MissedCallExactTimeDao {

    /**
     * Returns null when the table is empty.
     */
    @WorkerThread
    @Query("SELECT * FROM ${MissedCallExactTimeEntity.TABLE_NAME}  ORDER BY ${MissedCallExactTimeEntity.FIELD_TIMESTAMP} ASC LIMIT 1")
    abstract fun getEarliest(): MissedCallExactTimeEntity?

    @WorkerThread
    @Query("DELETE FROM ${MissedCallExactTimeEntity.TABLE_NAME} WHERE ${MissedCallExactTimeEntity.FIELD_TIMESTAMP}<=:timestampInMs")
    abstract fun deleteOlderThan(timestampInMs: Long): Int

    /** Returns the ID of the 1 who was inserted */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    abstract fun insert(item: MissedCallExactTimeEntity): Long

    @WorkerThread
    @Query("DELETE FROM ${MissedCallExactTimeEntity.TABLE_NAME}")
    abstract fun deleteAll()

    /**
     * The idea is that this method will delete due reminders and return the earliest reminder the is on its way and does NOT need to be deleted (since it later than the given time)
     */
    @Transaction
    @WorkerThread
    open fun popDueReminder(timestampInMs: Long): DeleteAndFetchResult {
        // Deleting first means getEarliest only sees reminders later than timestampInMs; the bound
        // is inclusive, so an equal timestamp counts as due.
        val numberDeleted = deleteOlderThan(timestampInMs)
        val reminder = getEarliest()

        return DeleteAndFetchResult(numberDeleted, reminder)
    }

    /**
     * reminder is null when nothing later remains.
     */
    class DeleteAndFetchResult(val numberDeleted: Int, val reminder: MissedCallExactTimeEntity?)
}
