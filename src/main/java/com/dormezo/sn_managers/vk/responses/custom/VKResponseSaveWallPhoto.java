/*
 * Created by VKRequestSaveWallPhoto.createResponseClassInstance, it pairs that request with the
 * single-id wrapper model holding the first saved photo.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonSingleIdWrapperModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestSaveWallPhoto;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseSaveWallPhoto extends VKResponse<VKGsonSingleIdWrapperModel, VKRequestSaveWallPhoto> {

    public VKResponseSaveWallPhoto(VKRequestSaveWallPhoto requestGetUser, VKGsonSingleIdWrapperModel model) {
        super(requestGetUser, model);
    }

}
