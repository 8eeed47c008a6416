/*
 * Exposes the repository's stream of the most recent records, capped at maxCount.
 */
package app.callrecords

import app.repository.CallRecordRepository

class CallRecordStream(private val callRecordsRepository: CallRecordRepository) {

    fun observeRecords(maxCount: Int) = callRecordsRepository.observeRecent(maxCount)
}
