package app.callrecords

import app.repository.CallRecordDao

class CallRecordStream(private val callRecordsRepository: CallRecordDao) {

    /**
     * maxCount is passed straight to the DAO with no check here.
     */
    fun observeRecords(maxCount: Int) = callRecordsRepository.observeRecent(maxCount)
}
