/*
 * A recorded call with its id, number, file path, timing and type; only config can be reassigned
 * after creation.
 */
package app.model

import calls.CallType
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig

data class CallRecord(
    val id: Long,
    val phoneNumber: String?,
    val filePath: String,
    val startTime: Long,
    val duration: Long,
    val callType: CallType,
    var config: CallRecordConfig? = null
)
