/*
 * Parcelable theme contract with a fixed id, reassignable title, category and premium flag, and
 * four nullable resources.
 */
package com.dormezo.caller_id.full_screen_caller_id.repository.entites

import android.os.Parcelable

interface TLTheme : Parcelable {
    val id: String

    var title: String
    var category: String

    var isPremium: Boolean
    val fullResource: TLThemeResource?
    val thumbnail: TLThemeResource?
    val previewPhoto: TLThemeResource?
    val previewVideo: TLThemeResource?
}
