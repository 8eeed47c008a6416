/*
 * Fills the SocialNetworkResources slots for premium sync, using the premium_sync drawable for
 * every icon slot it overrides and premium_network_color for its color. It does not override
 * filledCircleIcon or the chooser icon, so whatever the base class gives for those applies.
 */
package com.dormezo.general.enums.social_networks

import android.content.Context
import com.dormezo.syncmeapp.R

/**
 * Premium sync is no login network: it has no chooser icon, search text or login-failed text.
 */
object SyncPremiumNetworkResources : SocialNetworkResources() {
    override val icon: Int
        get() = R.drawable.premium_sync

    override val nameResId: Int
        get() = R.string.sync_premium

    override val networkColor: Int
        get() = R.color.premium_network_color

    override val syncContactsNetworkIcon: Int
        get() = R.drawable.premium_sync

    override val smallMatchIconResId: Int
        get() = R.drawable.premium_sync

    override val networkLogoIcon: Int
        get() = R.drawable.premium_sync

    override val networkLogoRounded: Int
        get() = R.drawable.premium_sync

    /**
     * Every read throws UnsupportedOperationException, so callers must rule out premium sync
     * before asking for this.
     */
    override val contactMatcherSearchTextResId: Int
        get() = throw UnsupportedOperationException()

    override fun getLoginFailedNotificationText(context: Context): String {
        return ""
    }
}
