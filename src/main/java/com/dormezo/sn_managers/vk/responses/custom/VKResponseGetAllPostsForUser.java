/*
 * Pairs a VKRequestGetAllPostsForUser with the posts model parsed from its reply, handing both
 * unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPostsForUserModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAllPostsForUser;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetAllPostsForUser extends VKResponse<VKGsonGetAllPostsForUserModel, VKRequestGetAllPostsForUser>{

    public VKResponseGetAllPostsForUser(VKRequestGetAllPostsForUser user, VKGsonGetAllPostsForUserModel model) {
        super(user, model);
    }

}
