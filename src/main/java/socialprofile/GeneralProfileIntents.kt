/*
 * Uses the stored profile URL as the web link and never offers an app intent.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.report.CrashReporter

object GeneralProfileIntents : SocialProfileIntents() {
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val profileUrl = socialNetworkWebpageDetails.socialNetworkProfileUrl
        // A null or blank URL is reported and gives null.
        return if (profileUrl?.isNotBlank() == true) {
            // The round trip through `buildUpon` returns a Uri equivalent to the parsed one.
            profileUrl.toUri().buildUpon()
                .build()
        } else {
            CrashReporter.recordError("could not prepare profile Uri for GeneralNetworkUserProfile")
            null
        }
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        // Returns null for every input, so only the web Uri is available for this network.
        return null
    }
}
