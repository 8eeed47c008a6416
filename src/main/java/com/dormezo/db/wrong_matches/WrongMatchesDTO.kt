/*
 * Records a contact key and contact id paired with a network id, a network type and a match-type
 * label, all optional strings, as a row of the wrong_match table. The row can travel through a
 * Parcel or through Java serialization. It is a plain class rather than a data class, so equals
 * compares references.
 */
package com.dormezo.db.wrong_matches

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "wrong_match")
class WrongMatchesDTO(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id : Long,
    @ColumnInfo(name = "contactKey")
    val contactKey : String?,
    @ColumnInfo(name = "contactId")
    val contactId : String?,
    @ColumnInfo(name = "networkId")
    val networkId : String?,
    @ColumnInfo(name = "networkType")
    val networkType : String?,
    @ColumnInfo(name = "wrongMatchType")
    val wrongMatchType : String?
) : Parcelable, java.io.Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the reads in createFromParcel: id, contactKey, contactId,
        // networkId, networkType, wrongMatchType.
        parcel.writeLong(id)
        parcel.writeString(contactKey)
        parcel.writeString(contactId)
        parcel.writeString(networkId)
        parcel.writeString(networkType)
        parcel.writeString(wrongMatchType)
    }

    companion object CREATOR : Parcelable.Creator<WrongMatchesDTO> {
        /**
         * readString may give null, which the nullable string properties accept.
         */
        override fun createFromParcel(parcel: Parcel) = WrongMatchesDTO(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<WrongMatchesDTO?> = arrayOfNulls(size)
    }
}
