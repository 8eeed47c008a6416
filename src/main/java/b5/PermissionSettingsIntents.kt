package b5

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Intents that open system settings where the user grants permissions by hand.
 */
object PermissionSettingsIntents {

    /** Opens this app's details page in the system settings. */
    @JvmStatic
    fun getAppDetailsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
