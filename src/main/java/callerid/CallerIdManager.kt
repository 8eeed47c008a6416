package callerid

import android.content.Context
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences

/**
 * Whether caller ID works now: registered, and phone data, overlay and the caller-ID switches
 * allowed (see PhoneDataGroup.isFullyEnabled).
 */
object CallerIdManager {
    @JvmStatic
    fun isCallerIdEnabled(context: Context): Boolean =
        AppPreferences.isRegistered && PhoneDataGroup.isFullyEnabled(context)
}
