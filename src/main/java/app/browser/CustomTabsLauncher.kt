/*
 * Opens a URI in a Custom Tab pinned to the browser package that BrowserPackageResolver returns.
 * If no package is returned, the URI goes to the optional fallback instead.
 */
package app.browser

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

class CustomTabsLauncher {

    interface FallbackOpener {
        fun openUri(activity: Activity, uri: Uri)
    }

    companion object {

        fun launchCustomTab(activity: Activity?, customTabsIntent: CustomTabsIntent, uri: Uri, fallbackOpener: FallbackOpener?) {
            val packageName = BrowserPackageResolver.resolvePackage(activity!!)

            if (packageName == null) {
                // If fallbackOpener is also null, the URI is not opened at all.
                fallbackOpener?.openUri(activity, uri)
            } else {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, uri)
            }
        }

    }

}
