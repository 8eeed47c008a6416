/*
 * Maps call-record storage onto a DAO. Each public method forwards to one DAO call, and any rows
 * that come back are turned into domain CallRecord objects by the private converters. Stored
 * records carry a nullable link to a per-device recording config. insertAll writes records with
 * that link empty, while insertRecord writes a record together with its config and link. Reads map
 * either plain records or records joined with their config.
 */
package app.callrecord

import app.callrecord2.CallRecordConfigDTO
import app.callrecord2.CallRecord as CallRecordDTO
import app.callrecord2.CallRecordWithConfig
import app.model.CallRecord
import app.repository.CallRecordRepository
import app.model.ReportState
import calls.CallType
import app.calllog.dao.CallRecordDao
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig

class CallRecordRepositoryImpl(
    private val localRecordsDataSource: CallRecordDao
) : CallRecordRepository {

    override fun insertAll(callRecords: Collection<CallRecord>): Completable {
        // Records are written without a config link, because toDTO always leaves that slot null.
        return localRecordsDataSource.insertCallRecordsAsync(callRecords.map { toDTO(it) })
    }

    override fun saveConfig(config: CallRecordConfig): Single<CallRecordConfig> {
        // Looks up a stored config that matches all four device fields and returns it with its
        // stored id and parsed report state. If the lookup emits an error, the Single emits the
        // config that was passed in instead.
        return localRecordsDataSource.findConfigByDevice(
            config.manufacturer,
            config.model,
            config.osSdk,
            config.audioSource
        )
            .map { toConfig(it) }
            .onErrorReturnItem(config)
    }

    override fun getOldRecords(recordsCountToStay: Int): Single<List<CallRecord>> {
        // The DAO chooses which records to remove from the count that should remain, and each one
        // is mapped without its config.
        return localRecordsDataSource.getRecordsToRemoveAsync(recordsCountToStay)
            .map { records -> records.map { toCallRecordFromDTO(it) } }
    }

    override fun deleteAll(callRecords: Collection<CallRecord>): Completable {
        // mapNotNull drops records whose id is null, so such records are skipped, and an input
        // with only such records passes an empty list.
        return localRecordsDataSource.deleteCallRecordsAsync(callRecords.mapNotNull { it.id })
    }

    override fun insertRecord(callRecord: CallRecord): Single<Long> {
        return localRecordsDataSource.insertCallRecordWithConfigAsync(
            toDTOWithConfig(callRecord)
        )
    }

    override fun deleteByIds(callRecordIds: List<Long>): Completable {
        return localRecordsDataSource.deleteCallRecordsAsync(callRecordIds)
    }

    override fun observeRecent(maxCount: Int): Observable<List<CallRecord>> {
        // A maxCount of zero or below means no limit. For example, 0 observes every record, while
        // 20 observes only the latest 20.
        return if (maxCount <= 0) {
            localRecordsDataSource.observeCallRecordsWithConfig()
        } else {
            localRecordsDataSource.observeLatestCallRecordsWithConfig(maxCount)
        }.map { dtos ->
            dtos.map(::toCallRecordWithConfigFromDTO).toMutableList()
        }
    }

    override fun deleteById(callRecordId: Long): Completable {
        return localRecordsDataSource.deleteCallRecordAsync(callRecordId)
    }

    fun updateConfigSuccess(callRecordConfigId: Long, isRecordSuccess: Boolean): Completable {
        return localRecordsDataSource.reportWorkingAsync(callRecordConfigId, isRecordSuccess)
    }

    /**
     * reportedState is stored as text and read back through ReportState.parse, and toDTOWithConfig
     * writes it using the enum name.
     */
    private fun toConfig(callRecordConfigDTO: CallRecordConfigDTO): CallRecordConfig {
        return CallRecordConfig(
            callRecordConfigDTO.callRecordConfigId,
            ReportState.parse(callRecordConfigDTO.reportedState),
            callRecordConfigDTO.manufacturer,
            callRecordConfigDTO.model,
            callRecordConfigDTO.osSdk,
            callRecordConfigDTO.audioSource
        )
    }

    private fun toCallRecordFromDTO(callRecordDTO: CallRecordDTO): CallRecord {
        return CallRecord(
            callRecordDTO.callRecordId,
            callRecordDTO.phoneNumber,
            callRecordDTO.filePath,
            callRecordDTO.startTime,
            callRecordDTO.duration,
            CallType.fromValue(callRecordDTO.callType)
        )
    }

    private fun toCallRecordWithConfigFromDTO(callRecordDTOWithConfig: CallRecordWithConfig): CallRecord {
        val callRecordDTO = callRecordDTOWithConfig.callRecord
        val configDTO = callRecordDTOWithConfig.config
        return CallRecord(
            callRecordDTO.callRecordId,
            callRecordDTO.phoneNumber,
            callRecordDTO.filePath,
            callRecordDTO.startTime,
            callRecordDTO.duration,
            CallType.fromValue(callRecordDTO.callType),
            configDTO?.let { toConfig(it) }
        )
    }

    private fun toDTO(callRecord: CallRecord): CallRecordDTO {
        return CallRecordDTO(
            callRecord.id,
            callRecord.phoneNumber,
            callRecord.filePath,
            callRecord.startTime,
            callRecord.duration,
            callRecord.callType.type,
            null
        )
    }

    private fun toDTOWithConfig(callRecord: CallRecord): CallRecordWithConfig {
        val config = callRecord.config
        val configDTO = config?.let {
            CallRecordConfigDTO(
                it.id,
                it.reportedState.name,
                it.manufacturer,
                it.model,
                it.osSdk,
                it.audioSource
            )
        }
        val callRecordDTO = CallRecordDTO(
            callRecord.id,
            callRecord.phoneNumber,
            callRecord.filePath,
            callRecord.startTime,
            callRecord.duration,
            callRecord.callType.type,
            configDTO?.callRecordConfigId
        )
        // The config is set after construction because the constructor takes only the record.
        return CallRecordWithConfig(callRecordDTO).apply {
            this.config = configDTO
        }
    }
}
