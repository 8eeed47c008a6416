/*
 * Supplies the app's own name, primary color, small match icon and rounded logo; the other icon
 * and search-text getters throw UnsupportedOperationException.
 */
package com.dormezo.general.enums.social_networks

import android.content.Context
import com.dormezo.syncmeapp.R

object DormeZoNetworkResources : SocialNetworkResources() {
    override val icon: Int
        get() = throw UnsupportedOperationException()

    override val nameResId: Int
        get() = R.string.app_name

    override val networkColor: Int
        get() = R.color.colorPrimary

    override val syncContactsNetworkIcon: Int
        get() = throw UnsupportedOperationException()

    override val smallMatchIconResId: Int
        get() = R.drawable.small_match_dormezo

    override val networkLogoRounded: Int
        get() = R.drawable.me_card_dormezo_connected

    override val contactMatcherSearchTextResId: Int
        get() = throw UnsupportedOperationException()

    /**
     * Overrides the base method, which would read contactMatcherSearchTextResId and throw here;
     * instead it returns an empty string without touching resources.
     */
    override fun getLoginFailedNotificationText(context: Context): String {
        return ""
    }
}
