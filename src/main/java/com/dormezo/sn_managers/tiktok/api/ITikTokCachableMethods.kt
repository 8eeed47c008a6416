/*
 * Binds the shared cachable-methods contract to TikTok's current-user and friend-user types,
 * adding no members.
 */
package com.dormezo.sn_managers.tiktok.api

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods
import com.dormezo.sn_managers.tiktok.entities.TikTokCurrentUser
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser

internal interface ITikTokCachableMethods : ISMSNCachableMethods<TikTokCurrentUser, TikTokFriendUser>
