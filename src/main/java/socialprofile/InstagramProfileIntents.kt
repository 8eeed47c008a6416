/*
 * Builds a web link and an app deep link from the user name, not the id. A null or blank name is
 * reported and gives null.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.report.CrashReporter
import app.util.DeviceUtils
import java.util.Locale

object InstagramProfileIntents : SocialProfileIntents() {
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val id = socialNetworkWebpageDetails.socialNetworkUserName
        return if (id?.isNotBlank() == true) {
            // The name is inserted unescaped; e.g. `jo` yields a web path of `/jo`.
            String.format(Locale.US, "http://instagram.com/%s", id).toUri().buildUpon()
                .build()
        } else {
            CrashReporter.recordError("could not prepare profile Uri for InstagramNetworkUserProfile")
            null
        }
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        val id = socialNetworkWebpageDetails.socialNetworkUserName
        if (id?.isNotBlank() == true) {
            // A missing app returns null without a report, unlike a blank name.
            if (!DeviceUtils.isInstalled(context, "com.instagram.android")) {
                return null
            }
            // The name goes unencoded into the `username` query parameter, so a `&` in it would
            // split the query.
            val uri = String.format(Locale.US, "instagram://user?username=%s", id).toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // `NEW_TASK` allows starting from a non-Activity context.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // If no activity can resolve the deep link, this is reported and null is returned.
            return if (context.packageManager.resolveActivity(intent, 0) == null) {
                CrashReporter.recordError("could not prepare profile Intent for InstagramNetworkUserProfile - app found, but can't handle the Intent")
                null
            } else {
                intent
            }
        } else {
            CrashReporter.recordError("could not prepare profile Intent for InstagramNetworkUserProfile")
            return null
        }
    }
}
