/*
 * Callback pair for social network entries: one for a click and one for an access change. Both run
 * on the UI thread and receive the clicked view, the network type string, optional webpage details
 * and whether access to the person's data is allowed.
 */
package app.contactdetails

import android.view.View
import androidx.annotation.UiThread
import socialprofile.SocialNetworkWebpageDetails

interface SocialNetworkClickListener {
    @UiThread
    fun onSocialNetworkClicked(
        viewClicked: View,
        networkTypeStr: String,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails?,
        allowAccessToPersonData: Boolean
    )

    @UiThread
    fun onSocialNetworkAccessChanged(
        viewClicked: View,
        networkTypeStr: String,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails?,
        allowAccessToPersonData: Boolean
    )
}
