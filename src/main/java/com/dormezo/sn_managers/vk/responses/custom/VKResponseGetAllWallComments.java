/*
 * Holds the wall comments model parsed for a VKRequestGetWallComments; the constructor passes the
 * request and model unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetWallCommentsModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetWallComments;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetAllWallComments extends VKResponse<VKGsonGetWallCommentsModel, VKRequestGetWallComments> {

    public VKResponseGetAllWallComments(VKRequestGetWallComments requestGetWallComments, VKGsonGetWallCommentsModel model) {
        super(requestGetWallComments, model);
    }

}
