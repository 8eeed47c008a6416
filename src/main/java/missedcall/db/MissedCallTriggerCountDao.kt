/*
 * Keeps a per-day count of how many processed batches each phone number was in.
 * processPendingTriggers moves one batch from the pending table into these counts, raising
 * existing rows and adding new ones at 1. getPhoneNumbersOverThreshold reports numbers whose count
 * today has reached a minimum, and both first drop rows not dated today.
 */
package missedcall.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.collections.collectionSize
import java.time.LocalDate

@Dao
abstract class MissedCallTriggerCountDao {

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: Collection<MissedCallTriggerCountEntity>): Array<Long>

    @WorkerThread
    @Query("DELETE FROM ${MissedCallTriggerCountEntity.TABLE_NAME} WHERE :date != ${MissedCallTriggerCountEntity.FIELD_DATE}")
    protected abstract fun deleteStale(date: LocalDate)

    @WorkerThread
    @Query("SELECT * FROM ${MissedCallTriggerCountEntity.TABLE_NAME} WHERE ${MissedCallTriggerCountEntity.FIELD_PHONE_NUMBER} IN (:phoneNumbers)")
    protected abstract fun getByPhoneNumbers(phoneNumbers: Collection<String>): List<MissedCallTriggerCountEntity>

    @WorkerThread
    @Transaction
    open fun getTriggerCountsByPhoneNumbers(phoneNumbers: Set<String>): List<MissedCallTriggerCountEntity>? {
        // An empty set gives null rather than an empty list, which processPendingTriggers handles
        // with its null checks.
        if (phoneNumbers.isEmpty()) return null

        val counts = ArrayList<MissedCallTriggerCountEntity>()

        // Chunks keep each IN list to at most 999 bound parameters, the older SQLite default
        // limit.
        for(chunk in phoneNumbers.asSequence().chunked(999)) {
            counts.addAll(getByPhoneNumbers(chunk))
        }

        return counts
    }

    /**
     * Example: pending numbers {A, B}, A already counted 2 today. A's loaded row becomes 3 and A
     * leaves the set, B gets a new row at 1, and REPLACE writes both, overwriting A's row by its
     * id.
     */
    @WorkerThread
    @Transaction
    open fun processPendingTriggers(today: LocalDate, missedCallsPendingTriggerDao: MissedCallPendingTriggerDao, pendingTag: Long) {
        deleteStale(today);
        missedCallsPendingTriggerDao.deleteStale(today)

        val pendingTriggers = missedCallsPendingTriggerDao.getByBatchTag(pendingTag)
        // A tag with no rows today, such as one already processed, stops here after only the stale
        // deletions.
        if(pendingTriggers.isEmpty()) return;

        missedCallsPendingTriggerDao.deleteByBatchTag(pendingTag)

        val phoneNumbers = HashSet<String>(pendingTriggers.size)

        for(p in pendingTriggers) phoneNumbers.add(p.phoneNumber)

        val existingCounts = getTriggerCountsByPhoneNumbers(phoneNumbers)

        existingCounts?.forEach {
            it.triggerCount++
            phoneNumbers.remove(it.phoneNumber)
        }

        val countsToInsert = ArrayList<MissedCallTriggerCountEntity>(phoneNumbers.size + existingCounts.collectionSize())

        for(phoneNumber in phoneNumbers) {
            countsToInsert.add(MissedCallTriggerCountEntity(0, phoneNumber, today, 1))
        }

        if(existingCounts != null) {
            countsToInsert.addAll(existingCounts)
        }

        insertAll(countsToInsert)
    }

    @WorkerThread
    @Query("Select * FROM ${MissedCallTriggerCountEntity.TABLE_NAME} WHERE :date = ${MissedCallTriggerCountEntity.FIELD_DATE} AND ${MissedCallTriggerCountEntity.FIELD_TRIGGER_COUNT} >= :minTriggerCount ")
    protected abstract fun getCountsAtLeast(date: LocalDate, minTriggerCount: Int): List<MissedCallTriggerCountEntity>

    /**
     * Example: with minTriggerCount 3, a number counted 3 times today is returned and one counted
     * 2 is not.
     */
    fun getPhoneNumbersOverThreshold(today: LocalDate, minTriggerCount: Int): HashSet<String> {
        deleteStale(today)

        val counts = getCountsAtLeast(today, minTriggerCount)

        val phoneNumbers = HashSet<String>(counts.size)

        for (c in counts) phoneNumbers.add(c.phoneNumber)

        return phoneNumbers
    }
}
