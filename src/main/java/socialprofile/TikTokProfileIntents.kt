/*
 * Builds a web link from the network id and never offers an app intent. Unlike the other builders
 * here, it logs a missing id with `Log.e` instead of CrashReporter.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import java.util.Locale

object TikTokProfileIntents : SocialProfileIntents() {
    private val profileUrlFormat = "https://www.tiktok.com/@%s"
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val id = socialNetworkWebpageDetails.socialNetworkId
        // `isNullOrBlank` rejects null, empty and whitespace-only ids.
        if (id.isNullOrBlank()) {
            Log.e("TikTokProfileIntents", "Missing social network id for profile Uri")
            return null
        }
        // An id such as `abc` yields the path `/@abc`, inserted unescaped.
        return String.format(Locale.US, profileUrlFormat, id).toUri().buildUpon()
            .build()
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        // Returns null for every input.
        return null
    }
}
