/*
 * Supplies VK's drawable, string and color ids to the SocialNetworkResources slots through
 * constant getters. It does not implement INoAccessResources, so it offers no vectorDrawableIcon.
 * The plain logo fills four icon slots, while the match, circle and connected slots use dedicated
 * drawables.
 */
package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

/**
 * Resources of a network with full sync.
 */
object VKNetworkResources : SocialNetworkResources() {
    override val icon: Int
        get() = R.drawable.vk_logo

    override val nameResId: Int
        get() = R.string.vk

    override val networkColor: Int
        get() = R.color.com_dormezo_activity_contact_details_bg_color_vk

    override val syncContactsNetworkIcon: Int
        get() = R.drawable.vk_logo

    override val smallMatchIconResId: Int
        get() = R.drawable.small_match_vk

    override val filledCircleIcon: Int
        get() = R.drawable.vk_filled_circle

    override val networkLogoIcon: Int
        get() = R.drawable.vk_logo

    override val loginIconForNetworkChooserFragment: Int
        get() = R.drawable.vk_logo

    override val networkLogoRounded: Int
        get() = R.drawable.me_card_vk_connected

    override val contactMatcherSearchTextResId: Int
        get() = R.string.search_on_vk
}
