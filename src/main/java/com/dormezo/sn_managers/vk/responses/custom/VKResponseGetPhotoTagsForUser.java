/*
 * Holds the photo tags model parsed for a VKRequestGetPhotoTagsForUser, passing request and model
 * unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetPhotoTagsModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetPhotoTagsForUser;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetPhotoTagsForUser extends VKResponse<VKGsonGetPhotoTagsModel, VKRequestGetPhotoTagsForUser> {

    public VKResponseGetPhotoTagsForUser(VKRequestGetPhotoTagsForUser requestGetPhotoTagsForUser, VKGsonGetPhotoTagsModel model) {
        super(requestGetPhotoTagsForUser, model);
    }

}
