/*
 * Maps one row of the app_users_phone_numbers table to an object that Room reads and writes, and
 * that can also be packed into a Parcel to pass between Android components. The parcel constructor
 * and writeToParcel must keep the same field order: id first, then phone number.
 */
package com.dormezo.db.app_users_phone_numbers

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_users_phone_numbers")
data class AppUsersPhoneNumbersDTO(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,
    @ColumnInfo(name = "phone_number")
    val phoneNumber: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppUsersPhoneNumbersDTO> = object : Parcelable.Creator<AppUsersPhoneNumbersDTO> {
            override fun createFromParcel(parcel: Parcel): AppUsersPhoneNumbersDTO {
                return AppUsersPhoneNumbersDTO(parcel)
            }

            override fun newArray(size: Int): Array<AppUsersPhoneNumbersDTO?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The !! throws if the phone number
     * comes back as null.
     */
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
