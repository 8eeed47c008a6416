/*
 * Defines the Room entity for the call_record_config table, which CallRecord rows point to through
 * config_id. Each row holds a manufacturer, model, os_sdk level and audio_source, plus a
 * reported_state string. A unique index covers those four columns, so any one combination can
 * appear only once.
 */
package app.callrecord2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Neither the id nor reported_state is part of the unique index, so two rows that differ only in
 * reportedState still break the constraint.
 */
@Entity(tableName = "call_record_config",
        indices = [Index(value = [
            "manufacturer",
            "model",
            "os_sdk",
            "audio_source"
        ], unique = true)])
/**
 * Passing 0 as callRecordConfigId on insert lets Room assign the id.
 */
class CallRecordConfigDTO(@PrimaryKey(autoGenerate = true)
                          @ColumnInfo(name = "call_record_config_id") val callRecordConfigId: Long,
                          @ColumnInfo(name = "reported_state") val reportedState: String,
                          @ColumnInfo(name = "manufacturer") val manufacturer: String,
                          @ColumnInfo(name = "model") val model: String,
                          @ColumnInfo(name = "os_sdk") val osSdk: Int,
                          @ColumnInfo(name = "audio_source") val audioSource: Int) : Serializable {
    companion object {

    }

    /**
     * Compares all six fields, including reportedState and the id, not just the four columns the
     * unique index covers.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CallRecordConfigDTO) return false

        if (this.callRecordConfigId != other.callRecordConfigId) return false
        if (this.reportedState != other.reportedState) return false

        if (this.manufacturer != other.manufacturer) return false
        if (this.model != other.model) return false
        if (this.osSdk != other.osSdk) return false
        if (this.audioSource != other.audioSource) return false

        return true
    }

    /**
     * The Int fields osSdk and audioSource are added as they are, because an Int's hash is its own
     * value.
     */
    override fun hashCode(): Int {

        var result = callRecordConfigId.hashCode()
        result = 31 * result + reportedState.hashCode()


        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + osSdk
        result = 31 * result + audioSource
        return result
    }

    override fun toString(): String {
        return "CallRecordConfigDTO(id=$callRecordConfigId, reportedState=$reportedState, manufacturer=$manufacturer, model=$model, osSdk=$osSdk, audioSource=$audioSource)"
    }
}
