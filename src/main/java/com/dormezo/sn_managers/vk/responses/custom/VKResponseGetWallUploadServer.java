/*
 * Holds the wall upload server model parsed for a VKRequestGetWallUploadServer; the constructor
 * passes request and model unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonWallUploadServerModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetWallUploadServer;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetWallUploadServer extends VKResponse<VKGsonWallUploadServerModel, VKRequestGetWallUploadServer> {

    public VKResponseGetWallUploadServer(VKRequestGetWallUploadServer requestGetWallUploadServer, VKGsonWallUploadServerModel model) {
        super(requestGetWallUploadServer, model);
    }

}
