/*
 * Parcelable theme resource with a mutable url, local file path and size, and an optional link
 * back to its theme.
 */
package com.dormezo.caller_id.full_screen_caller_id.repository.entites

import android.os.Parcelable

interface TLThemeResource : Parcelable {
    var id: Long
    var url: String

    var deviceFilePath: String?

    var type: String
    val format: String
    val theme: TLTheme?

    var width: Int?
    var height: Int?
}
