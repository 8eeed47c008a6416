/*
 * Declares the VK calls, beyond the inherited cachable ones, for reading users by id, inviting a
 * collection of friends with one message text, and posting a message with a photo to a wall.
 */
package com.dormezo.sn_managers.vk.api;

import com.dormezo.sn_managers.vk.entities.VKFriendUser;
import com.dormezo.sn_managers.vk.entities.VKUser;

import java.util.Collection;
import java.util.List;

public interface IVKMethods extends IVKCachableMethods {
    /**
     * Basic data of the users with the given ids.
     */
    List<VKUser> getBasicDataForVKUsers(List<String> ids);

    void inviteVKFriendsToUseDormeZo(Collection<VKFriendUser> friendsToInvite, String messageText);

    void postMessageAndPhotoOnWall(String message, String pathToPhoto, String uid);
}
