/*
 * Holds the likers-ids model parsed for a VKRequestGetFriendsLikersForItem; the request type is
 * the friends-likers request, and both it and the model go unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetLikersIdsForItemModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetFriendsLikersForItem;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetLikersIdsForItem extends VKResponse<VKGsonGetLikersIdsForItemModel, VKRequestGetFriendsLikersForItem> {

    public VKResponseGetLikersIdsForItem(VKRequestGetFriendsLikersForItem requestGetFriendsLikersForItem, VKGsonGetLikersIdsForItemModel model) {
        super(requestGetFriendsLikersForItem, model);
    }

}
