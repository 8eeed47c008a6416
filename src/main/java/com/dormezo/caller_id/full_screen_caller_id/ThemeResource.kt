/*
 * Carries one theme resource (id, url, optional local file path, media type and optional height
 * and width) across Android Parcels. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.os.Parcel
import android.os.Parcelable

import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType

data class ThemeResource(val id: Long, val url: String, val deviceFilePath: String?, val type: ResourceType, val height: Int?=null, val width: Int?=null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeString(url)
            writeString(deviceFilePath)
            writeString(type.name)
            // Each nullable Int is written as a presence flag and then its value. For example,
            // height 720 writes 1 and then 720, while a null width writes only 0.
            if (height == null) writeInt(0) else {
                writeInt(1)
                writeInt(height)
            }
            if (width == null) writeInt(0) else {
                writeInt(1)
                writeInt(width)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThemeResource> {
        override fun createFromParcel(parcel: Parcel): ThemeResource {
            // Reads the fields back in write order. The type is restored by its enum constant
            // name, such as "VIDEO", not by its type string, and a missing url or type throws.
            return ThemeResource(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!.let { ResourceType.valueOf(it) },
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ThemeResource?> {
            return arrayOfNulls(size)
        }
    }


}
