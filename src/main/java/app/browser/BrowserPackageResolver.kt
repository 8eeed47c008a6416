package app.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient

/**
 * Picks the browser package to open Custom Tabs in: the default browser if it supports them,
 * else the first installed browser that does; null when none does.
 */
object BrowserPackageResolver {
    fun resolvePackage(context: Context): String? {
        val browsers = context.packageManager
            .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
            .map { it.activityInfo.packageName }
        return CustomTabsClient.getPackageName(context, browsers)
    }
}
