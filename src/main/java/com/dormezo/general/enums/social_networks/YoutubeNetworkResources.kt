/*
 * Supplies the YouTube network's color, name string and rounded connected logo as Android resource
 * ids. The other four resource getters throw UnsupportedOperationException, so callers may read
 * only these three for this network.
 */
package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

object YoutubeNetworkResources : SocialNetworkResources() {
    override val networkColor: Int
        get() = R.color.com_dormezo_activity_contact_details_bg_color_youtube
    override val nameResId: Int
        get() = R.string.youtube
    override val networkLogoRounded: Int
        get() = R.drawable.me_card_youtube_connected
    override val syncContactsNetworkIcon: Int
        get() = throw UnsupportedOperationException()
    override val icon: Int
        get() = throw UnsupportedOperationException()
    override val contactMatcherSearchTextResId: Int
        get() = throw UnsupportedOperationException()
    override val smallMatchIconResId: Int
        get() = throw UnsupportedOperationException()
}
