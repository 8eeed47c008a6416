/*
 * Records a phone number as one row of free_gift_sent_sms for Room, with Parcelable support so the
 * record can be passed in a Bundle or Intent. Reading and writing the parcel follow the same
 * order: id, then number.
 */
package com.dormezo.db.free_gift_sent_sms

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, Room treats an id of 0 as unset on insert, so the new row gets the next
 * generated key.
 */
@Entity(tableName = "free_gift_sent_sms")
public data class FreeGiftSentSmsDTO(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,

    @ColumnInfo(name = "phone_number")
    val phoneNumber: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FreeGiftSentSmsDTO> = object : Parcelable.Creator<FreeGiftSentSmsDTO> {
            override fun createFromParcel(parcel: Parcel): FreeGiftSentSmsDTO {
                return FreeGiftSentSmsDTO(parcel)
            }

            override fun newArray(size: Int): Array<FreeGiftSentSmsDTO?> {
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
