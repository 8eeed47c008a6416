/*
 * Each network implements this pair: a web Uri and an optional app Intent. Either may be null when
 * it can't be built.
 */
package socialprofile

import android.content.Context
import android.content.Intent
import android.net.Uri

abstract class SocialProfileIntents {

    abstract fun buildProfileUri(socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Uri?
    abstract fun buildProfileIntent(context: Context, socialNetworkWebpageDetails: SocialNetworkWebpageDetails): Intent?

}
