/*
 * Holds one device's recording configuration, identified by id: manufacturer, model, OS SDK level,
 * an audio source int and a ReportState. It is Parcelable through writeToParcel and ParcelCreator,
 * which handle the same fields in the same order, and it is also Serializable. Equality and
 * hashing cover all six properties.
 */
package me.sync.phone_call_recording_library.domain.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import app.model.ReportState

class CallRecordConfig(
        val id: Long,
        val reportedState: ReportState,
        val manufacturer: String,
        val model: String,
        val osSdk: Int,
        val audioSource: Int,
): Parcelable, Serializable {

    override fun describeContents() = 0

    /**
     * Equality requires every property to match, id included, so two entries for the same device
     * with different ids stay distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallRecordConfig) return false

        if (id != other.id) return false
        if (reportedState != other.reportedState) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (osSdk != other.osSdk) return false
        if (audioSource != other.audioSource) return false

        return true
    }

    /**
     * Combines the same six properties that equals checks, using the 31 multiplier, so hashCode
     * stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + reportedState.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + osSdk
        result = 31 * result + audioSource
        return result
    }

    override fun toString(): String {
        return "CallRecordConfig(id=$id, reportedState=$reportedState, manufacturer=$manufacturer, model=$model, osSdk=$osSdk, audioSource=$audioSource)"
    }

    /**
     * Must stay in step with createFromParcel field by field. reportedState is written by enum
     * name, so renaming a ReportState constant breaks reading older parcels.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(reportedState.name)
        dest.writeString(manufacturer)
        dest.writeString(model)
        dest.writeInt(osSdk)
        dest.writeInt(audioSource)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallRecordConfig> = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<CallRecordConfig> {
            // Reads the fields in the order writeToParcel writes them; a null at any of the three
            // string reads makes !! throw, and a state name that is not a ReportState constant
            // makes valueOf throw IllegalArgumentException.
            override fun createFromParcel(source: Parcel) = CallRecordConfig(
                    id = source.readLong(),
                    reportedState = ReportState.valueOf(source.readString()!!),
                    manufacturer = source.readString()!!,
                    model = source.readString()!!,
                    osSdk = source.readInt(),
                    audioSource = source.readInt(),
            )

            override fun newArray(size: Int) = arrayOfNulls<CallRecordConfig?>(size)
        }
    }
}
