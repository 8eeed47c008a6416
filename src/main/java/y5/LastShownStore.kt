package y5

import android.content.Context
import app.prefs.SharedPrefsProvider

/** When an interstitial (or billing) ad was last shown, as AppPreferences records it. */
object LastShownStore {
    /** Epoch millis of the last shown ad, 0 if none was recorded. */
    @JvmStatic
    fun lastShownTime(context: Context): Long =
        SharedPrefsProvider.getSharedPrefs(context).getLong("pref_last_time_show_interstitial_ad_or_in_app_billing_ad", 0L)
}
