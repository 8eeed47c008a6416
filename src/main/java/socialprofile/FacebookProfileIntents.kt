/*
 * Builds a web profile link and an app deep-link intent from the network id. A null or blank id is
 * reported to CrashReporter and gives null.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.report.CrashReporter
import java.util.Locale

object FacebookProfileIntents : SocialProfileIntents() {
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val id = socialNetworkWebpageDetails.socialNetworkId
        // `== true` makes a null id fail the check, just like a blank one.
        if (id?.isNotBlank() == true) {
            // `appendEncodedPath` inserts the id unescaped, so an id containing `/` or `?` changes
            // the resulting path or query.
            return "https://www.facebook.com/".toUri().buildUpon()
                .appendEncodedPath(id)
                .build()
        } else {
            CrashReporter.recordError("could not prepare profile Uri for FacebookNetworkUserProfile")
            return null
        }
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        val id = socialNetworkWebpageDetails.socialNetworkId
        if (id?.isNotBlank() == true) {
            // `Locale.US` keeps the formatting independent of the device locale; an id such as
            // `123` yields the profile deep link ending in `/123`.
            val uri = String.format(Locale.US, "fb://profile/%s", id).toUri()
            val intent = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            // If no installed activity handles the deep link, the method returns null instead of
            // an intent that would fail to start.
            return if (context.packageManager.resolveActivity(intent, 0) == null) {
                CrashReporter.recordError("could not prepare profile Intent for FacebookNetworkUserProfile - app found, but can't handle the Intent")
                null
            } else {
                intent
            }
        } else {
            CrashReporter.recordError("could not prepare profile Intent for FacebookNetworkUserProfile")
            return null
        }
    }
}
