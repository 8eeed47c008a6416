/*
 * Adds a TikTok user lookup by public social IDs to the cachable contract.
 */
package com.dormezo.sn_managers.tiktok.api

import com.dormezo.sn_managers.tiktok.entities.TikTokUser

internal interface ITikTokMethods : ITikTokCachableMethods {
    fun getBasicDataForTikTokUsers(publicSocialIds: List<String>): List<TikTokUser>
}
