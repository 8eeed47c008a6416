/*
 * Asks for the wall photo upload server through a fixed call with no parameters. The "response"
 * object is wrapped in VKResponseGetWallUploadServer.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.vk.gson_models.VKGsonWallUploadServerModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetWallUploadServer;

public class VKRequestGetWallUploadServer extends VKRequest<VKResponseGetWallUploadServer, VKGsonWallUploadServerModel> {
    /**
     * The empty {} passes no parameters, so every instance sends the same code.
     */
    private static final String CODE_PATTERN = "API.photos.getWallUploadServer({})";

    @NonNull
    @Override
    protected String getCode() {
        return CODE_PATTERN;
    }

    @NonNull
    @Override
    protected Class<VKGsonWallUploadServerModel> getGsonModelClass() {
        return VKGsonWallUploadServerModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetWallUploadServer createResponseClassInstance(@Nullable VKGsonWallUploadServerModel gsonModel) {
        // gsonModel is null when the body was empty or the call failed. In the failure case,
        // VKRequest then sets an error on the response.
        return new VKResponseGetWallUploadServer(this, gsonModel);
    }
}
