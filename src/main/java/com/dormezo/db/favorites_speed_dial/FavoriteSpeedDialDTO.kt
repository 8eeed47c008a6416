/*
 * Holds one speed-dial favorite as a row in favorite_speed_dial and as a Parcelable. Each row
 * links a contact, by key and id, to a position and an optional chosen number. writeToParcel and
 * the parcel constructor share a fixed five-field order.
 */
package com.dormezo.db.favorites_speed_dial

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_speed_dial")
data class FavoriteSpeedDialDTO(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long,

    @ColumnInfo(name = "assigned_phone_number")
    var assignedPhoneNumber: String?,

    @ColumnInfo(name = "order")
    var order: Int,

    @ColumnInfo(name = "contact_key")
    val contactKey: String,

    @ColumnInfo(name = "contact_id")
    val contactId: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FavoriteSpeedDialDTO> = object : Parcelable.Creator<FavoriteSpeedDialDTO> {
            override fun createFromParcel(parcel: Parcel): FavoriteSpeedDialDTO {
                return FavoriteSpeedDialDTO(parcel)
            }

            override fun newArray(size: Int): Array<FavoriteSpeedDialDTO?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only assignedPhoneNumber may come back as null. contactKey and contactId throw if a null
     * string is read. Reordering these reads without changing writeToParcel in the same way shifts
     * every later value onto the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(assignedPhoneNumber)
        parcel.writeInt(order)
        parcel.writeString(contactKey)
        parcel.writeString(contactId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
