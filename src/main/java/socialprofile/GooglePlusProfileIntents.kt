/*
 * Builds one of two web links depending on `isProfile`. An app intent is built only for profiles,
 * and only when the package named in the code is installed.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.report.CrashReporter
import app.util.DeviceUtils

object GooglePlusProfileIntents : SocialProfileIntents() {
    override fun buildProfileUri(
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Uri? {
        val id = socialNetworkWebpageDetails.socialNetworkId
        return if (id?.isNotBlank() == true) {
            // A non-profile id goes into the contacts preview path. A profile id gets a `/posts/`
            // suffix; e.g. id `42` becomes the path `42/posts/`.
            if (!socialNetworkWebpageDetails.isProfile) {
                "https://contacts.google.com/u/0/preview/".toUri().buildUpon()
                    .appendEncodedPath(id)
                    .build()
            } else {
                "https://currents.google.com".toUri().buildUpon()
                    .appendEncodedPath("$id/posts/")
                    .build()
            }
        } else {
            CrashReporter.recordError("could not prepare profile Uri for GPNetworkUserProfile")
            null
        }
    }

    override fun buildProfileIntent(
        context: Context,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ): Intent? {
        // If either condition fails, the method returns null without reporting anything.
        if (socialNetworkWebpageDetails.isProfile && DeviceUtils.isInstalled(context, "com.google.android.apps.plus")) {
            // The intent reuses the web Uri and is pinned to the package with `setPackage`.
            val uri = buildProfileUri(socialNetworkWebpageDetails)
            if (uri == null) {
                return null
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // `NEW_TASK` lets the intent start from a non-Activity context; `NO_HISTORY` keeps the
            // opened screen out of the back stack.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            intent.setPackage("com.google.android.apps.plus")
            intent.data = uri
            // If the pinned package can't resolve the intent, this is reported and null is
            // returned.
            if (context.packageManager.resolveActivity(intent, 0) == null) {
                CrashReporter.recordError("could not prepare profile Intent for GPNetworkUserProfile - app found, but can't handle the Intent")
                return null
            }
            return intent
        }
        return null
    }
}
