package app.prefs

import kotlin.jvm.JvmField

object AppConstants {

    @JvmField
    val versionCode = 5L
    private val appName = "Caller.ID Android"
    /**
     * Built once when the object initializes, so later version-name changes aren't picked up.
     */
    @JvmField
    val appNameWithVersion = "$appName ${AppPreferences.versionName}"

    /** Minutes that cached network friends are used before they are fetched again. */
    const val FRIENDS_CACHE_MINUTES = 60L
}
