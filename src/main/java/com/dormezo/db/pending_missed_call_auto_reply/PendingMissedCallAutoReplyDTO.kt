/*
 * Stores a phone number that is waiting for a missed-call auto-reply as a row of the
 * pending_auto_reply table, and lets the row travel through a Parcel. writeToParcel and CREATOR
 * must use the same field order: id, then phone number.
 */
package com.dormezo.db.pending_missed_call_auto_reply

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_auto_reply")
data class PendingMissedCallAutoReplyDTO(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        val id : Long,
        @ColumnInfo(name = "phone_number")
        val phoneNumber : String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(phoneNumber)
    }

    companion object CREATOR : Parcelable.Creator<PendingMissedCallAutoReplyDTO> {
        /**
         * Reads the fields in the order writeToParcel wrote them. The !! holds because phoneNumber
         * is non-null when it is written.
         */
        override fun createFromParcel(parcel: Parcel) = PendingMissedCallAutoReplyDTO(parcel.readLong(), parcel.readString()!!)
        override fun newArray(size: Int): Array<PendingMissedCallAutoReplyDTO?> = arrayOfNulls(size)
    }
}
