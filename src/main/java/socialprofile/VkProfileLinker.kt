/*
 * Builds links to a user's profile on the target service from its id. buildProfileUri returns a
 * web address and buildProfileIntent returns an app deep link. Both reject a null or blank id and
 * record an error. The intent is also null when the package is not installed, with no error
 * recorded, or when nothing resolves it, with an error recorded.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import app.report.CrashReporter
import app.util.DeviceUtils
import java.util.Locale

object VkProfileLinker : SocialProfileIntents() {

    const val TARGET_PACKAGE_ID = "com.vkontakte.android"

    override fun buildProfileUri(socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Uri? {
        val userId = socialNetworkWebpageDetails.socialNetworkId
        if (userId == null || userId.isBlank()) {
            CrashReporter.recordError("could not prepare profile Uri for VKNetworkUserProfile")
            return null
        }
        val baseUri: Uri = Uri.parse("http://vk.com/")
        return baseUri.buildUpon().appendPath("id" + userId).build()
    }

    override fun buildProfileIntent(context: Context, socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Intent? {
        val userId = socialNetworkWebpageDetails.socialNetworkId
        if (userId == null || userId.isBlank()) {
            CrashReporter.recordError("could not prepare profile Intent for VKNetworkUserProfile")
            return null
        }
        // test if VK app is installed
        val vkontakteAppInstalled = DeviceUtils.isAppInstalled(context, TARGET_PACKAGE_ID)
        if (!vkontakteAppInstalled) {
            return null
        }
        val url = String.format(Locale.US, "vkontakte://profile/%s", userId)
        // build Uri and Intent
        val vkProfileIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Besides the new-task, no-history and multiple-task flags, FLAG_ACTIVITY_NEW_DOCUMENT
            // lets the profile open as its own entry in recents.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
        }
        // test if there's Activity, that can handle given Intent
        val resolvedActivity: ResolveInfo? = context.packageManager.resolveActivity(vkProfileIntent, 0)
        if (resolvedActivity == null) {
            CrashReporter.recordError("could not prepare profile Intent for VKNetworkUserProfile - app found, but can't handle the Intent")
            return null
        }
        return vkProfileIntent
    }
}
