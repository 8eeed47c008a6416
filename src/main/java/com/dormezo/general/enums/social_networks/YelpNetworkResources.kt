/*
 * Supplies Yelp's name, color and rounded logo to the SocialNetworkResources contract; every other
 * getter throws UnsupportedOperationException.
 */
package com.dormezo.general.enums.social_networks

import com.dormezo.syncmeapp.R

object YelpNetworkResources : SocialNetworkResources() {
    override val icon: Int
        get() = throw UnsupportedOperationException()

    override val nameResId: Int
        get() = R.string.yelp

    override val networkColor: Int
        get() = R.color.com_dormezo_activity_contact_details_bg_color_yelp

    override val syncContactsNetworkIcon: Int
        get() = throw UnsupportedOperationException()

    override val smallMatchIconResId: Int
        get() = throw UnsupportedOperationException()

    override val networkLogoRounded: Int
        get() = R.drawable.me_card_yelp_connected

    /**
     * Because this throws, the inherited getLoginFailedNotificationText, which reads this ID, also
     * throws for this object.
     */
    override val contactMatcherSearchTextResId: Int
        get() = throw UnsupportedOperationException()
}
