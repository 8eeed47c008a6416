/*
 * Parcelable default theme holding one string resource id for its title, which defaults to the
 * default-theme title string.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.dormezo.syncmeapp.R

data class DefaultTheme(@StringRes val titleResId:Int = R.string.activity_caller_id_theme_chooser__default_theme_title):Theme(), Parcelable{

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Writes only titleResId, and createFromParcel reads it back as the single int, so both
        // must change together.
        writeInt(titleResId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultTheme> = object : Parcelable.Creator<DefaultTheme> {
            override fun createFromParcel(source: Parcel): DefaultTheme = DefaultTheme(source.readInt())
            override fun newArray(size: Int): Array<DefaultTheme?> = arrayOfNulls(size)
        }
    }
}
