/*
 * Pairs a VKRequestGetAppUsersFriendsIds with the app-users ids model parsed from its reply; both
 * go unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonAppUsersIdsModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAppUsersFriendsIds;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetAppUsersFriendsIds extends VKResponse<VKGsonAppUsersIdsModel, VKRequestGetAppUsersFriendsIds> {

    public VKResponseGetAppUsersFriendsIds(VKRequestGetAppUsersFriendsIds requestGetAppUsersFriendsIds, VKGsonAppUsersIdsModel model) {
        super(requestGetAppUsersFriendsIds, model);
    }

}
