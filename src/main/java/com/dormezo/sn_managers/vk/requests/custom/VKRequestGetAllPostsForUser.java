/*
 * Fetches one owner's wall posts through API.wall.get. The "response" object is mapped onto
 * VKGsonGetAllPostsForUserModel and wrapped in VKResponseGetAllPostsForUser.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPostsForUserModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllPostsForUser;

import java.util.Locale;

public class VKRequestGetAllPostsForUser extends VKRequest<VKResponseGetAllPostsForUser, VKGsonGetAllPostsForUserModel> {

    private static final String CODE_PATTERN = "API.wall.get({\"owner_id\":\"%s\"})";

    private final String mUid;

    public VKRequestGetAllPostsForUser(String uid) {
        mUid = uid;
    }

    @NonNull
    @Override
    protected String getCode() {
        // For uid "42" the code is API.wall.get({"owner_id":"42"}). A null uid is written as
        // "null".
        return String.format(Locale.US, CODE_PATTERN, mUid);
    }

    @NonNull
    @Override
    protected Class<VKGsonGetAllPostsForUserModel> getGsonModelClass() {
        return VKGsonGetAllPostsForUserModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetAllPostsForUser createResponseClassInstance(VKGsonGetAllPostsForUserModel gsonModel) {
        return new VKResponseGetAllPostsForUser(this, gsonModel);
    }
}
