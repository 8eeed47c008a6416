/*
 * Answers every SocialNetworkResources slot, plus the INoAccessResources vector icon, with a
 * constant Facebook resource id; the getters compute nothing. The plain facebook_logo fills five
 * slots, while the match, filled-circle and connected slots each have their own drawable.
 */
package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

/**
 * Resources of a network reached by web-page login.
 */
object FacebookNetworkResources : SocialNetworkResources(), INoAccessResources {
    override val icon: Int
        get() = R.drawable.facebook_logo

    override val nameResId: Int
        get() = R.string.facebook

    override val networkColor: Int
        get() = R.color.com_dormezo_activity_contact_details_bg_color_facebook

    override val syncContactsNetworkIcon: Int
        get() = R.drawable.facebook_logo

    override val smallMatchIconResId: Int
        get() = R.drawable.small_match_facebook

    override val filledCircleIcon: Int
        get() = R.drawable.facebook_filled_circle

    override val networkLogoIcon: Int
        get() = R.drawable.facebook_logo

    override val loginIconForNetworkChooserFragment: Int
        get() = R.drawable.facebook_logo

    override val networkLogoRounded: Int
        get() = R.drawable.me_card_facebook_connected

    override val contactMatcherSearchTextResId: Int
        get() = R.string.search_on_facebook

    /**
     * Required by INoAccessResources; here it repeats facebook_logo, the same id that icon
     * returns.
     */
    override val vectorDrawableIcon: Int
        get() = R.drawable.facebook_logo
}
