/*
 * Holds one country row: id, ISO code, calling code and display name, plus a flag asset path
 * derived from the ISO code. It is Parcelable so it can travel as an intent extra; writeToParcel
 * and CREATOR must keep the same field order. Equality and hashing use only the ISO code, so two
 * items with different ids or names for one country compare equal.
 */
package com.dormezo.activities.registration.choose_country_activity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dormezo.syncmeapp.R
import java.util.Locale

class CountryDisplayItem(
        val itemId: Long,
        val countryIsoCode: String,
        val phoneCountryCode: String,
        val countryDisplayName: String) : Parcelable {

    val flagImageName: String = flagFileNameFor(countryIsoCode)
    val flagPath: String = "flags/$flagImageName"

    fun buildListLabel(context: Context): String =
            context.getString(R.string.activity_choose_country__list_item, countryDisplayName, phoneCountryCode)

    /**
     * Writes a long followed by three strings, in the order createFromParcel reads them. The flag
     * fields are not written because the constructor recomputes them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(itemId)
        out.writeString(countryIsoCode)
        out.writeString(phoneCountryCode)
        out.writeString(countryDisplayName)
    }

    /** The country's name in the language of the app's current configuration. */
    fun getLocalizedDisplayName(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return Locale(locale.language, countryIsoCode).displayCountry
    }

    /** Text a search query is matched against: name, ISO code and calling code. */
    fun getSearchableText(): String = "$countryDisplayName $countryIsoCode +$phoneCountryCode"

    /**
     * Zero declares no file descriptors in the parcel.
     */
    override fun describeContents(): Int = 0

    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        // Only the ISO code is hashed, matching equals.
        result = prime * result + countryIsoCode.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // as? yields null for null or other types, which returns false.
        other as? CountryDisplayItem ?: return false

        return countryIsoCode == other.countryIsoCode
    }

    override fun toString(): String =
            "CountryDisplayItem(id=$itemId, countryIsoCode=$countryIsoCode, phoneCountryCode=$phoneCountryCode, countryDisplayName=$countryDisplayName)"

    companion object {

        // A few flags are stored under a different file name pattern
        fun flagFileNameFor(countryIsoCode: String): String =
                when (countryIsoCode) {
                    "BQ" -> "NL-BQ1@1x.webp"
                    "AC", "TA", "XK" -> "flag_${countryIsoCode.uppercase(Locale.US)}@1x.webp"
                    else -> String.format(Locale.US, "%s@1x.webp", countryIsoCode.uppercase(Locale.US))
                }

        /**
         * JvmField exposes CREATOR as a static field, where Android's parcel machinery looks for
         * it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CountryDisplayItem> = object : Parcelable.Creator<CountryDisplayItem> {
            // The !! throws if a string reads back null; writeToParcel writes only non-null
            // fields.
            override fun createFromParcel(parcel: Parcel): CountryDisplayItem = CountryDisplayItem(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)

            // Array slots start null and are filled by the caller.
            override fun newArray(size: Int): Array<CountryDisplayItem?> = arrayOfNulls(size)
        }
    }
}
