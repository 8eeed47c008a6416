package com.dormezo.general.enums.social_networks

import androidx.annotation.DrawableRes

/**
 * Extra resources of a network reached without its SDK (login by web page).
 */
interface INoAccessResources {
    @get:DrawableRes
    val vectorDrawableIcon: Int
}
