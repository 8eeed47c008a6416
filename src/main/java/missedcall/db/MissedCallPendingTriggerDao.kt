/*
 * Stores pending triggers: each batch of phone numbers is saved under a fresh tag id taken from
 * app preferences and dated today, and is later read or removed by that tag. insertPendingTriggers
 * first clears rows from other days, so after it runs the table holds only today's batches.
 */
package missedcall.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.prefs.AppPreferences
import java.time.LocalDate

@Dao
abstract class MissedCallPendingTriggerDao {

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertAll(items: List<MissedCallPendingTriggerEntity>)

    /**
     * Removes every row whose date differs from the given one, whether it is earlier or later.
     */
    @WorkerThread
    @Query("DELETE FROM ${MissedCallPendingTriggerEntity.TABLE_NAME}  WHERE :date != ${MissedCallPendingTriggerEntity.FIELD_DATE}")
    abstract fun deleteStale(date: LocalDate)

    @WorkerThread
    @Transaction
    @Synchronized
    open fun insertPendingTriggers(allMissedCallsPhoneNumbersForCurrentBatch: HashSet<String>, today: LocalDate): Long {
        deleteStale(today)

        val pendingBatchTagId = AppPreferences.instance.getNextMissedCallsPendingTriggerId()

        val entities = ArrayList<MissedCallPendingTriggerEntity>(allMissedCallsPhoneNumbersForCurrentBatch.size)

        for (phoneNumber in allMissedCallsPhoneNumbersForCurrentBatch) {
            // Id 0 lets Room generate the key; every number in the set shares the same batch tag
            // and date.
            entities.add(MissedCallPendingTriggerEntity(0, pendingBatchTagId, phoneNumber, today))
        }

        insertAll(entities)

        // Callers pass this tag to getByBatchTag or deleteByBatchTag to find this batch again.
        return pendingBatchTagId
    }

    @WorkerThread
    @Query("DELETE FROM ${MissedCallPendingTriggerEntity.TABLE_NAME} WHERE ${MissedCallPendingTriggerEntity.FIELD_PENDING_BATCH_TAG_ID} = :pendingBatchTagId")
    abstract fun deleteByBatchTag(pendingBatchTagId: Long): Int

    @WorkerThread
    @Query("SELECT * FROM ${MissedCallPendingTriggerEntity.TABLE_NAME} WHERE ${MissedCallPendingTriggerEntity.FIELD_PENDING_BATCH_TAG_ID} = :pendingBatchTagId")
    abstract fun getByBatchTag(pendingBatchTagId: Long): List<MissedCallPendingTriggerEntity>
}
