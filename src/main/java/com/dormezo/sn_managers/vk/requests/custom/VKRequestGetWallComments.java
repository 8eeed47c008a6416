/*
 * Fetches the comments on one wall post through API.wall.getComments. The "response" object is
 * mapped onto VKGsonGetWallCommentsModel and wrapped in VKResponseGetAllWallComments.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetWallCommentsModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllWallComments;

import java.util.Locale;

public class VKRequestGetWallComments extends VKRequest<VKResponseGetAllWallComments, VKGsonGetWallCommentsModel> {

    private static final String CODE_PATTERN = "API.wall.getComments({\"owner_id\":\"%s\",\"post_id\":\"%s\"})";

    private final Long mOwnerId;
    private final Long mPostId;

    public VKRequestGetWallComments(Long ownerId, Long postId) {
        mOwnerId = ownerId;
        mPostId = postId;
    }

    @NonNull
    @Override
    protected String getCode() {
        // For owner 5 and post 12 the code holds "owner_id":"5" and "post_id":"12". A null ID is
        // written as "null".
        return String.format(Locale.US, CODE_PATTERN, mOwnerId, mPostId);
    }

    @NonNull
    @Override
    protected Class<VKGsonGetWallCommentsModel> getGsonModelClass() {
        return VKGsonGetWallCommentsModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetAllWallComments createResponseClassInstance(VKGsonGetWallCommentsModel gsonModel) {
        return new VKResponseGetAllWallComments(this, gsonModel);
    }
}
