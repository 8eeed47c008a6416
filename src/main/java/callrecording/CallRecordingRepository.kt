/*
 * Lazily builds one CallRecordRepositoryImpl over the records database's call record DAO and
 * shares it with four helpers, each also built on first access. RecordingSetup.getDatabase() is
 * first called from here only when one of those helpers is first read.
 */
package callrecording

import app.calldb.RecordingSetup
import app.callrecord.CallRecordRepositoryImpl
import app.callrecords.CallRecordReporter
import app.callrecords.CallRecordStream
import app.callrecords.CallRecordsCleaner
import app.callrecords.CallRecordsManager

/**
 * Hands out the call recording helpers, all working on the one records database of RecordingSetup.
 */
object CallRecordingRepository {

    private val repository: CallRecordRepositoryImpl by lazy {
        CallRecordRepositoryImpl(RecordingSetup.getDatabase().callRecordDao())
    }

    val callRecordsManager: CallRecordsManager by lazy { CallRecordsManager(repository) }

    val callRecordsCleaner: CallRecordsCleaner by lazy { CallRecordsCleaner(repository) }

    val callRecordStream: CallRecordStream by lazy { CallRecordStream(repository) }

    val callRecordReporter: CallRecordReporter by lazy { CallRecordReporter(repository) }
}
