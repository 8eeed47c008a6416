/*
 * Defines the resource-ID contract that each network object fills in, with annotations that mark
 * every ID as a drawable, string or color. Subclasses must override the abstract getters. The
 * three open icon getters throw UnsupportedOperationException unless a subclass overrides them.
 * The login-failure text is built from contactMatcherSearchTextResId, so it works only where that
 * getter returns a real ID.
 */
package com.dormezo.general.enums.social_networks

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dormezo.syncmeapp.R

abstract class SocialNetworkResources {

    @get:DrawableRes
    abstract val icon: Int

    @get:StringRes
    abstract val nameResId: Int

    @get:ColorRes
    abstract val networkColor: Int

    @get:DrawableRes
    abstract val syncContactsNetworkIcon: Int

    @get:DrawableRes
    abstract val smallMatchIconResId: Int

    @get:DrawableRes
    open val filledCircleIcon: Int
        get() {
            // this.javaClass gives the runtime subclass, so for TumblrNetworkResources the message
            // names that class as the one without the icon.
            throw UnsupportedOperationException("we do not have icon for " + this.javaClass + " ")
        }


    @get:DrawableRes
    open val networkLogoIcon: Int
        get() {
            throw UnsupportedOperationException("we do not have icon for " + this.javaClass + " ")
        }

    @get:DrawableRes
    open val loginIconForNetworkChooserFragment: Int
        get() {
            throw UnsupportedOperationException("we do not have icon for " + this.javaClass + " ")
        }

    @get:DrawableRes
    abstract val networkLogoRounded: Int

    @get:StringRes
    abstract val contactMatcherSearchTextResId: Int

    open fun getLoginFailedNotificationText(context: Context): String {
        // Resolves contactMatcherSearchTextResId to a string first, then formats it into the
        // failed-login title; if that getter throws, the exception leaves this call.
        return context.resources.getString(R.string.notification__failed_login_title, context.resources.getString(contactMatcherSearchTextResId))
    }
}
