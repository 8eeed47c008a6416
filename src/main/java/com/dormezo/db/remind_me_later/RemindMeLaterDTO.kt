/*
 * Stores a contact, display name and phone number to be reminded about, with an optional reminder
 * time, as a row of the remind_me_later table, and lets the row travel through a Parcel. The
 * nullable remindTime is written as a flag int, followed by the long only when a value is present.
 * writeToParcel and createFromParcel must agree on that layout.
 */
package com.dormezo.db.remind_me_later

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "remind_me_later")
data class RemindMeLaterDTO(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        var id : Long,
        @ColumnInfo(name = "contact_key")
        val contactKey : String?,
        @ColumnInfo(name = "display_name")
        val displayName : String?,
        @ColumnInfo(name = "phone_number")
        val phoneNumber : String?,
        @ColumnInfo(name = "remind_time")
        var remindTime : Long?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(contactKey)
        parcel.writeString(displayName)
        parcel.writeString(phoneNumber)
        // A Long? has no direct Parcel form, so a 0 flag marks null. For example, null writes only
        // 0, while 5000 writes 1 and then 5000.
        if (remindTime == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(remindTime!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<RemindMeLaterDTO> {
        /**
         * Reads the flag first and only then decides whether a long follows, mirroring
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = RemindMeLaterDTO(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), if (parcel.readInt() == 0) null else parcel.readLong())
        override fun newArray(size: Int): Array<RemindMeLaterDTO?> = arrayOfNulls(size)
    }
}
