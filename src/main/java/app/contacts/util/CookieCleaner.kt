/*
 * Deletes all WebView cookies of the app, creating the CookieSyncManager instance before the
 * CookieManager is used.
 */
package app.contacts.util

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

object CookieCleaner {

    @JvmStatic
    fun clearCookies(context: Context?) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
    }
}
