package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

/**
 * Only the color, name and rounded logo are supported. The other getters always throw
 * UnsupportedOperationException, so callers must not ask YouTube for them.
 */
object YoutubeNetworkResources : SocialNetworkResources() {
    override fun getNetworkColor() = R.color.com_dormezo_activity_contact_details_bg_color_youtube
    override fun getNameResId() = R.string.youtube
    override fun getNetworkLogoRounded() = R.drawable.me_card_youtube_connected
    override fun getSyncContactsNetworkIcon(): Int = throw UnsupportedOperationException()
    override fun getIcon(): Int = throw UnsupportedOperationException()
    override fun getContactMatcherSearchTextResId(): Int = throw UnsupportedOperationException()
    override fun getSmallMatchIconResId(): Int = throw UnsupportedOperationException()
}
