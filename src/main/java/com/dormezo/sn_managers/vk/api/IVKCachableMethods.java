package com.dormezo.sn_managers.vk.api;

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.vk.entities.VKCurrentUser;
import com.dormezo.sn_managers.vk.entities.VKFriendUser;

import java.util.List;

/**
 * Cachable VK data: the current user, the friends and the best friends.
 */
public interface IVKCachableMethods extends ISMSNCachableMethods<VKCurrentUser, VKFriendUser> {
    List<VKFriendUser> getBestFriends();
}
