/*
 * Declares the storage operations for call records as RxJava types: Completable for writes that
 * return nothing, Single for one-shot reads, inserts and config saves, and Observable for a stream
 * of the most recent records.
 */
package app.repository

import app.model.CallRecord
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig

interface CallRecordRepository {

    fun insertAll(callRecords: Collection<CallRecord>): Completable
    fun saveConfig(config: CallRecordConfig): Single<CallRecordConfig>
    fun getOldRecords(recordsCountToStay: Int): Single<List<CallRecord>>
    fun deleteAll(callRecords: Collection<CallRecord>): Completable
    fun insertRecord(callRecord: CallRecord): Single<Long>
    fun deleteByIds(callRecordIds: List<Long>): Completable
    fun observeRecent(maxCount: Int): Observable<List<CallRecord>>
    fun deleteById(callRecordId: Long): Completable
}
