/*
 * Opens a contact's social network profile, preferring the stored profile URL and otherwise an
 * intent built by the network's profile handler. When no URL is stored, or the entry is Facebook
 * with APILevel 0, it first tries to start the handler's intent. If that fails, it builds a URL
 * through buildProfileUrl, and whichever URL results is opened as a website through
 * ThirdPartyIntentsUtil.
 */
package app.contacts.util

import android.app.Activity
import android.widget.Toast
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.tryStartActivity
import socialprofile.SocialNetworkTypeBase
import socialprofile.SocialNetworkWebpageDetails

object SocialProfileOpener {

    /**
     * Resolves the type string to a SocialNetworkType and asks its profile handler for a URI; the
     * !! throws when the string is unknown or the type has no handler, and a null URI gives null.
     */
    private fun buildProfileUrl(
        socialNetworkType: SocialNetworkTypeBase,
        socialNetworkWebPageDetails: SocialNetworkWebpageDetails
    ): String? {
        val networkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(socialNetworkType.networkTypeStr)!!
        val networkUserProfile = networkType.socialNetworkTypeBase.networkUserProfile!!
        return networkUserProfile.buildProfileUri(socialNetworkWebPageDetails)?.toString()
    }

    fun open(
        activity: Activity,
        socialNetworkType: SocialNetworkTypeBase,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails
    ) {
        // Facebook entries with APILevel 0 go through the intent path even when a URL is stored.
        val socialNetworkProfileUrl =
            if (socialNetworkWebpageDetails.socialNetworkProfileUrl.isNullOrEmpty() || (socialNetworkType == SocialNetworkTypeBase.FACEBOOK && socialNetworkWebpageDetails.APILevel == 0)) {
                val closestSocialNetworkType =
                    SocialNetworkTypeBase.fromNetworkTypeStr(socialNetworkType.networkTypeStr)!!
                // Without a profile handler the method returns and nothing is opened.
                val networkUserProfile =
                    closestSocialNetworkType.networkUserProfile ?: return
                val intent =
                    networkUserProfile.buildProfileIntent(
                        activity,
                        socialNetworkWebpageDetails
                    )

                if (activity.tryStartActivity(intent)) {
                    return
                }

                // For Google Plus profiles a failed intent shows a toast instead of falling back
                // to a built URL.
                if ((socialNetworkType == SocialNetworkTypeBase.GOOGLE_PLUS) && socialNetworkWebpageDetails.isProfile) {
                    Toast.makeText(
                        activity,
                        R.string.profile_webpage_is_not_available,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }

                buildProfileUrl(
                    socialNetworkType,
                    socialNetworkWebpageDetails
                )

            } else {
               socialNetworkWebpageDetails.socialNetworkProfileUrl
            }

        // A null or empty URL from either branch opens nothing.
        if(!socialNetworkProfileUrl.isNullOrEmpty()){
            ThirdPartyIntentsUtil.openWebsite(activity, socialNetworkProfileUrl, false)
        }
    }
}
