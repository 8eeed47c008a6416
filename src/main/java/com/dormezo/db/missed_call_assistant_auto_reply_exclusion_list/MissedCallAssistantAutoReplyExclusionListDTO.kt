/*
 * Stores one number that is excluded from the missed-call auto-reply, as a Room row that is also
 * Parcelable. Room creates a unique index on phone_number, so each number appears at most once.
 * The parcel methods write and read the id and then the number, in matching order.
 */
package com.dormezo.db.missed_call_assistant_auto_reply_exclusion_list

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because of the unique index, a second insert of the same number breaks the constraint. What
 * happens then depends on the conflict strategy of the insert call that adds it.
 */
@Entity(
    tableName = "missed_call_assistant_auto_reply_exclusion_list",
    indices = [Index(value = ["phone_number"], unique = true)]
)
data class MissedCallAssistantAutoReplyExclusionListDTO(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,
    @ColumnInfo(name = "phone_number")
    val phoneNumber: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MissedCallAssistantAutoReplyExclusionListDTO> = object : Parcelable.Creator<MissedCallAssistantAutoReplyExclusionListDTO> {
            override fun createFromParcel(parcel: Parcel): MissedCallAssistantAutoReplyExclusionListDTO {
                return MissedCallAssistantAutoReplyExclusionListDTO(parcel)
            }

            override fun newArray(size: Int): Array<MissedCallAssistantAutoReplyExclusionListDTO?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(phoneNumber)
    }

    override fun describeContents(): Int {
        return 0
    }
}
