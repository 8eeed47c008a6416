/*
 * Reads the debug "real ads" flag from the app's shared preferences, falling back to a boolean
 * resource default when no value has been stored.
 */
package app.prefs

import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import android.content.SharedPreferences

object AdsSettings {

    private val app = App.getInstance()
    private val prefs: SharedPreferences = SharedPrefsProvider.getSharedPrefs(app)

    fun isRealAdsEnabled(): Boolean =
        prefs.getBoolean(
            app.getString(R.string.pref_debug__enable_real_ads),
            app.resources.getBoolean(R.bool.pref_debug__enable_real_ads__default)
        )

}
