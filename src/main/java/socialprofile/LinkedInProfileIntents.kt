/*
 * Builds a web link under the `/in/` path from the network id and never offers an app intent.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.report.CrashReporter
import java.util.Locale

object LinkedInProfileIntents : SocialProfileIntents() {
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val id = socialNetworkWebpageDetails.socialNetworkId
        // A null or blank id is reported and gives null; otherwise the id is inserted unescaped.
        return if (id?.isNotBlank() == true) {
            String.format(Locale.US, "https://www.linkedin.com/in/%s", id)
                .toUri().buildUpon()
                .build()
        } else {
            CrashReporter.recordError("could not prepare profile Uri for LinkedInNetworkUserProfile")
            null
        }
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        // Returns null for every input.
        return null
    }
}
