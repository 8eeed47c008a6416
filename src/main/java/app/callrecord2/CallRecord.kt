/*
 * Defines the Room entity for one recorded call, stored in the call_record table. Its config_id
 * column links the call to a row of call_record_config through a foreign key, and that column is
 * indexed. Equality and hashing use all seven columns, so two instances are equal only when the
 * id, number, path, times, type and config link all match.
 */
package app.callrecord2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * A non-null configId must name an existing call_record_config_id row, while null leaves the call
 * unlinked; the named index speeds lookups by config_id.
 */
@Entity(tableName = "call_record",
        foreignKeys = [ForeignKey(entity = CallRecordConfigDTO::class,
                                  parentColumns = ["call_record_config_id"],
                                  childColumns = ["config_id"])],
        indices = [Index(name = "call_record_config_id_index", value = ["config_id"])])
/**
 * With autoGenerate, inserting a record whose callRecordId is 0 lets Room assign the id.
 */
class CallRecord(@PrimaryKey(autoGenerate = true)
                 @ColumnInfo(name = "call_record_id") val callRecordId: Long,
                 val phoneNumber: String?,
                 val filePath: String,
                 val startTime: Long,
                 val duration: Long,
                 val callType: String,
                 @ColumnInfo(name = "config_id") var configId: Long?) : Serializable {

    companion object {
    }

    /**
     * Compares every constructor property; the nullable phoneNumber and configId are equal when
     * both are null.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CallRecord) return false

        if (this.callRecordId != other.callRecordId) return false
        if (this.phoneNumber != other.phoneNumber) return false
        if (this.filePath != other.filePath) return false
        if (this.startTime != other.startTime) return false
        if (this.duration != other.duration) return false
        if (this.callType != other.callType) return false

        if (this.configId != other.configId) return false

        return true
    }

    /**
     * Folds the same fields as equals with the usual multiply-by-31 step, so equal records get
     * equal hashes; a null phoneNumber or configId adds 0.
     */
    override fun hashCode(): Int {

        var result = callRecordId.hashCode()

        result = 31 * result + (phoneNumber?.hashCode(
        ) ?: 0)
        result = 31 * result + filePath.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + callType.hashCode()

        result = 31 * result + (configId?.hashCode(
        ) ?: 0)
        return result
    }

    /**
     * Prints all seven fields, showing callRecordId under the label id.
     */
    override fun toString(): String {
        return "CallRecordDTO(id=$callRecordId, phoneNumber=$phoneNumber, filePath=$filePath, startTime=$startTime, duration=$duration, callType=$callType, configId=$configId)"
    }
}
