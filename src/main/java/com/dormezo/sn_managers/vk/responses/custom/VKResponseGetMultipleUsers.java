/*
 * Pairs a VKRequestGetMultipleUsers with the multiple-users model parsed from its reply; both go
 * unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonMultipleUsersModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetMultipleUsers;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetMultipleUsers extends VKResponse<VKGsonMultipleUsersModel, VKRequestGetMultipleUsers> {

    public VKResponseGetMultipleUsers(VKRequestGetMultipleUsers requestGetMultipleUsers, VKGsonMultipleUsersModel model) {
        super(requestGetMultipleUsers, model);
    }

}
