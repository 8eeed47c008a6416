/*
 * Pairs a VKRequestGetUser with the single user model parsed from its reply, handing both to the
 * VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetUser;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetUser extends VKResponse<VKGsonUserModel, VKRequestGetUser> {

    public VKResponseGetUser(VKRequestGetUser requestGetUser, VKGsonUserModel model) {
        super(requestGetUser, model);
    }

}
