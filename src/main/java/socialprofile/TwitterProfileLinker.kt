/*
 * Builds links to a user's profile on the target service. buildProfileUri makes a web address from
 * the user name, while buildProfileIntent makes an app deep link from the numeric id. Each returns
 * null when its input is null or blank, after recording an error. The intent is also null when the
 * target package is not installed, or when no activity resolves it.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import app.report.CrashReporter
import app.util.DeviceUtils
import java.util.Locale

object TwitterProfileLinker: SocialProfileIntents() {

    const val TARGET_PACKAGE_ID = "com.twitter.android"

    override fun buildProfileUri(socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Uri? {
        val userName = socialNetworkWebpageDetails.socialNetworkUserName
        if (userName == null || userName.isBlank()) {
            CrashReporter.recordError("could not prepare profile Uri for TwitterNetworkUserProfile")
            return null
        }
        val url = String.format(Locale.US, "https://twitter.com/%s", userName)
        return Uri.parse(url).let { baseUri -> baseUri.buildUpon().build() }
    }

    override fun buildProfileIntent(context: Context, socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Intent? {
        val userId = socialNetworkWebpageDetails.socialNetworkId
        if (userId == null || userId.isBlank()) {
            CrashReporter.recordError("could not prepare profile Intent for TwitterNetworkUserProfile")
            return null
        }
        // test if Twitter app is installed
        val targetAppInstalled = DeviceUtils.isAppInstalled(context, TARGET_PACKAGE_ID)
        // Unlike the other null returns, this one records no error.
        if (!targetAppInstalled) {
            return null
        }
        val url = String.format(Locale.US, "twitter://user?user_id=%s", userId)
        // build Uri and Intent
        val twitterProfileIntent: Intent = Uri.parse(url).let { uri ->
            Intent(Intent.ACTION_VIEW, uri).apply {
                // The deep link starts in a new task and is kept out of the activity history.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
            }
        }
        // test if there's Activity, that can handle given Intent
        val resolvedActivity: ResolveInfo? = context.packageManager.resolveActivity(twitterProfileIntent, 0)
        // resolveActivity with no flags returns null when nothing installed handles this scheme,
        // even though the package is present.
        if (resolvedActivity == null) {
            CrashReporter.recordError("could not prepare profile Intent for TwitterNetworkUserProfile - app found, but can't handle the Intent")
            return null
        }
        return twitterProfileIntent
    }
}
