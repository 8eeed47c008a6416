/*
 * Stores one quick reply as a row of the quick_message_text table: its type, its sort order, its
 * custom text and an optional preset name. resolveMessage chooses the text to show, preferring the
 * custom text and otherwise using the localized preset string. The Parcel write and read must keep
 * the field order id, type, order, message, presetName.
 */
package com.dormezo.db.quick_message_text

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.dormezo.activities.after_call.QuickMessagePreset

@Entity(tableName = "quick_message_text")
data class QuickMessageTextDTO(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id") var id: Long,
        @ColumnInfo(name = "type") val type: Int,
        @ColumnInfo(name = "order") var order : Int,
        @ColumnInfo(name = "message") var message : String,
        /**
         * Name of a [QuickMessagePreset] whose localized string is shown when [message] is empty.
         */
        @ColumnInfo(name = "presetName") val presetName : String?
) : Parcelable {
    /**
     * Falls back in steps. A non-empty message wins. Otherwise a presetName that matches a
     * QuickMessagePreset constant gives its localized string. An unknown name makes valueOf throw,
     * and the catch returns the empty message; a null presetName also returns it.
     */
    fun resolveMessage(context: Context): String {
        if (message.isNotEmpty())
            return message
        if (presetName != null) {
            return try {
                context.getString(QuickMessagePreset.valueOf(presetName).stringResId)
            } catch (e: Exception) {
                message
            }
        }
        return message
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeInt(order)
        parcel.writeString(message)
        parcel.writeString(presetName)
    }

    companion object CREATOR : Parcelable.Creator<QuickMessageTextDTO> {
        /**
         * message is read with !! because it is non-null when written, while presetName keeps its
         * nullability.
         */
        override fun createFromParcel(parcel: Parcel) = QuickMessageTextDTO(parcel.readLong(), parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readString())
        override fun newArray(size: Int): Array<QuickMessageTextDTO?> = arrayOfNulls(size)
    }
}
