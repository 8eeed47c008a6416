/*
 * Parcelable description of a downloadable theme. @Parcelize generates the parcel code from the
 * constructor properties, so it can travel through Intents or Bundles. Only previewVideo may be
 * null.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RemoteTheme(val id: String,
                                val title: String,
                                val category: String,
                                val isPremium: Boolean,
                                val thumbnail: ThemeResource,
                                val full: ThemeResource,
                                val previewImage: ThemeResource,
                                val previewVideo: ThemeResource?
) : Theme(), Parcelable
