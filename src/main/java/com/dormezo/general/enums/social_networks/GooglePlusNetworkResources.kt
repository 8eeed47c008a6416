/*
 * Returns Google Plus drawable, string and color ids for each SocialNetworkResources slot through
 * constant getters. It does not implement INoAccessResources, so unlike the web-login networks it
 * has no vectorDrawableIcon.
 */
package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

/**
 * Shared by GOOGLE_PLUS and GMAIL.
 */
object GooglePlusNetworkResources : SocialNetworkResources() {
    override val icon: Int
        get() = R.drawable.googleplus_logo

    override val nameResId: Int
        get() = R.string.google_plus

    override val networkColor: Int
        get() = R.color.com_dormezo_activity_contact_details_bg_color_googleplus

    override val syncContactsNetworkIcon: Int
        get() = R.drawable.googleplus_logo

    override val smallMatchIconResId: Int
        get() = R.drawable.small_match_googleplus

    override val filledCircleIcon: Int
        get() = R.drawable.googleplus_filled_circle

    override val networkLogoIcon: Int
        get() = R.drawable.googleplus_logo

    override val loginIconForNetworkChooserFragment: Int
        get() = R.drawable.googleplus_logo

    override val networkLogoRounded: Int
        get() = R.drawable.me_card_googleplus_connected

    /**
     * Points at the general search_on_google string rather than a Google Plus-specific one.
     */
    override val contactMatcherSearchTextResId: Int
        get() = R.string.search_on_google
}
