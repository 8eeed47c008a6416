/*
 * Holds the multiple-users model parsed for a VKRequestGetFriends, passing request and model
 * unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonMultipleUsersModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetFriends;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetFriends extends VKResponse<VKGsonMultipleUsersModel, VKRequestGetFriends> {

    public VKResponseGetFriends(VKRequestGetFriends requestGetFriends, VKGsonMultipleUsersModel model) {
        super(requestGetFriends, model);
    }

}
