/*
 * Stores call records and keeps their count bounded. saveRecord first saves a new config
 * describing this device and audio source, attaches it to the record, inserts the record and emits
 * its id. saveCallRecordsWithoutAddingConfiguration inserts records as they are. After either
 * insert, a positive limit starts a detached cleanup through the shared callRecordsCleaner, and
 * the caller never sees its result.
 */
package app.callrecords

import android.os.Build
import app.model.CallRecord
import callrecording.CallRecordingRepository
import app.repository.CallRecordRepository
import app.source.AudioSource
import app.model.ReportState
import app.usecase.CallRecordsStore
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig

class CallRecordsManager(private val callRecordsRepository: CallRecordRepository) : CallRecordsStore {

    /**
     * The config is built with id 0L, and the config returned by saveConfig is assigned to
     * callRecord.config, changing the caller's record before it is inserted.
     */
    fun saveRecord(
        callRecord: CallRecord,
        maxRecordingsToHave: Int,
        audioSource: AudioSource
    ): Single<Long> =
        callRecordsRepository.saveConfig(
            CallRecordConfig(
                0L,
                ReportState.NOT_REPORTED,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT,
                audioSource.audioSourceValue
            )
        ).flatMap { config ->
            callRecord.config = config
            callRecordsRepository
                .insertRecord(callRecord)
                .flatMap { recordId ->
                    if (maxRecordingsToHave > 0) {
                        // Started without waiting, so the id is emitted while old records may
                        // still be deleting, and a cleanup error does not fail the save.
                        CallRecordingRepository.callRecordsCleaner
                            .deleteExcessRecords(maxRecordingsToHave)
                            .ignoreElement()
                            .subscribe()
                    }
                    Single.just(recordId)
                }
        }

    override fun saveCallRecordsWithoutAddingConfiguration(
        callRecords: ArrayList<CallRecord>,
        maxRecordingsToHave: Int
    ): Completable =
        callRecordsRepository.insertAll(callRecords).andThen(
            CompletableSource { observer ->
                observer.onSubscribe(Disposables.empty())
                if (maxRecordingsToHave > 0) {
                    CallRecordingRepository.callRecordsCleaner
                        .deleteExcessRecords(maxRecordingsToHave)
                        .ignoreElement()
                        .subscribe()
                }
                observer.onComplete()
            }
        )

    fun deleteRecords(callRecords: ArrayList<CallRecord>): Completable =
        callRecordsRepository.deleteAll(callRecords)
}
