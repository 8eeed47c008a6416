/*
 * Room DAO for call records and the per-device recording configs they point to. Room generates the
 * abstract methods as synchronous queries. The open @Transaction methods combine several of them,
 * such as trimming old records or inserting a config before its record, so each runs as one unit.
 * The *Async wrappers wrap the synchronous calls in RxJava Completable or Single, so nothing runs
 * until subscription, on whatever scheduler the caller chooses. The Observable queries re-emit
 * whenever Room sees the underlying tables change.
 */
package app.calllog.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.callrecord2.CallRecord
import app.callrecord2.CallRecordConfigDTO
import app.callrecord2.CallRecordWithConfig
import app.model.ReportState
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

@Dao
abstract class CallRecordDao {

    /**
     * LEFT JOIN keeps records whose config_id matches no config row, and newest records come
     * first.
     */
    @Query("SELECT * FROM call_record LEFT JOIN call_record_config " +
            "ON call_record.config_id = call_record_config.call_record_config_id ORDER BY startTime DESC")
    @Transaction
    abstract fun observeCallRecordsWithConfig(): Observable<List<CallRecordWithConfig>>

    @Query("SELECT * FROM call_record LEFT JOIN call_record_config " +
            "ON call_record.config_id = call_record_config.call_record_config_id ORDER BY startTime DESC " +
            "LIMIT :count")
    /**
     * Same join and order as above, cut to the first count rows, that is, the newest count
     * records.
     */
    abstract fun observeLatestCallRecordsWithConfig(count: Int): Observable<List<CallRecordWithConfig>>

    /**
     * The Single fails rather than emitting null when no config matches all four device fields.
     */
    @Query("SELECT * FROM call_record_config WHERE manufacturer = :manufacturer AND model = :model AND os_sdk=:osSdk AND audio_source=:audioSource")
    abstract fun findConfigByDevice(manufacturer: String, model: String, osSdk: Int, audioSource : Int): Single<CallRecordConfigDTO>

    /**
     * Oldest first, so getRecordsToRemove can pick the records that should go first.
     */
    @Query("SELECT * FROM call_record ORDER BY startTime ASC LIMIT :count")
    abstract fun getOldestCallRecords(count: Int): List<CallRecord>

    @Insert
    abstract fun insertCallRecords(callRecords: Collection<CallRecord>)

    @Update
    abstract fun updateCallRecords(callRecords: Collection<CallRecord>)

    @Query("DELETE FROM call_record WHERE call_record_id = :callRecordId")
    abstract fun deleteCallRecord(callRecordId: Long)

    @Query("UPDATE call_record_config SET reported_state = :reportStateStr WHERE call_record_config_id = :callRecordConfigId")
    abstract fun setReportedState(callRecordConfigId: Long, reportStateStr: String)

    @Query("DELETE FROM call_record WHERE call_record_id IN(:callRecordIds)")
    abstract fun deleteCallRecords(callRecordIds: List<Long>)

    @Query("SELECT COUNT(*) FROM call_record")
    abstract fun countCallRecords(): Int

    /**
     * Runs the count and the select in one transaction so they see the same rows; for example, 120
     * rows with 100 to keep returns the 20 oldest, and 80 rows returns an empty list.
     */
    @Transaction
    open fun getRecordsToRemove(recordsCountToStay: Int): List<CallRecord> {
        val totalCount = countCallRecords()
        val countToDelete = totalCount - recordsCountToStay
        if (countToDelete <= 0) {
            return listOf()
        }

        return getOldestCallRecords(countToDelete)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertCallRecordConfig(callRecordConfigDTO: CallRecordConfigDTO): Long

    @Insert()
    abstract fun insertCallRecord(callRecord: CallRecord): Long

    /**
     * Inserts the config first so its id can be copied into the record's configId, which changes
     * the caller's object; a null config skips that step and the record keeps its existing
     * configId.
     */
    @Transaction
    open fun insertCallRecordWithConfig(callRecordWithConfigDTO: CallRecordWithConfig): Long {
        callRecordWithConfigDTO.config?.let {
            val allocatedId = insertCallRecordConfig(it)
            // -1 means the config already exists and the insert was ignored
            val configId = if (allocatedId == -1L) it.callRecordConfigId else allocatedId
            callRecordWithConfigDTO.callRecord.configId = configId
        }

        return insertCallRecord(callRecordWithConfigDTO.callRecord)
    }

    /**
     * Runs when subscribed; an exception thrown by the insert reaches the subscriber as onError.
     */
    fun insertCallRecordWithConfigAsync(callRecordWithConfigDTO: CallRecordWithConfig): Single<Long> {
        return Single.create { emitter ->
            emitter.onSuccess(insertCallRecordWithConfig(callRecordWithConfigDTO))
        }
    }

    /**
     * fromCallable defers the write until subscription, which keeps Room's main-thread check from
     * failing as long as the caller subscribes off the main thread.
     */
    fun insertCallRecordsAsync(callRecords: Collection<CallRecord>): Completable {
        return Completable.fromCallable {
            insertCallRecords(callRecords)
        }
    }

    fun updateCallRecordsAsync(callRecords: Collection<CallRecord>): Completable {
        return Completable.fromCallable {
            updateCallRecords(callRecords)
        }
    }

    fun deleteCallRecordAsync(callRecordId: Long): Completable {
        return Completable.fromCallable {
            deleteCallRecord(callRecordId)
        }
    }

    fun deleteCallRecordsAsync(callRecordIds: List<Long>): Completable {
        return Completable.fromCallable {
            deleteCallRecords(callRecordIds)
        }
    }

    /**
     * Maps the boolean to one of two ReportState values and writes its name into the config row.
     */
    fun reportWorkingAsync(callRecordConfigId: Long, success: Boolean): Completable {
        // Stored as the enum name, so renaming a ReportState constant breaks reading rows
        // already saved.
        val reportState = if (success) ReportState.REPORTED_AS_WORKING else ReportState.REPORTED_AS_NOT_WORKING
        return Completable.fromCallable { setReportedState(callRecordConfigId, reportState.name) }
    }

    /**
     * Only selects the rows; deleting them is a separate call, for example deleteCallRecordsAsync
     * with their ids.
     */
    fun getRecordsToRemoveAsync(recordsCountToStay: Int): Single<List<CallRecord>> {
        return Single.fromCallable {
            getRecordsToRemove(recordsCountToStay)
        }
    }
}
