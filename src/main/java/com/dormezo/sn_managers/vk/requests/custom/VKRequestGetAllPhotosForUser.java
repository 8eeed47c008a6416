/*
 * Asks VK for every photo of one owner through API.photos.getAll. The "response" object is mapped
 * onto VKGsonGetAllPhotosForUserModel and wrapped in VKResponseGetAllPhotosForUser.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPhotosForUserModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllPhotosForUser;

import java.util.Locale;

public class VKRequestGetAllPhotosForUser extends VKRequest<VKResponseGetAllPhotosForUser, VKGsonGetAllPhotosForUserModel> {

    private static final String CODE_PATTERN = "API.photos.getAll({\"owner_id\":\"%s\"})";

    private final String mUid;

    public VKRequestGetAllPhotosForUser(String uid) {
        mUid = uid;
    }

    @NonNull
    @Override
    protected String getCode() {
        // For uid "42" the code is API.photos.getAll({"owner_id":"42"}). A null uid is written as
        // "null".
        return String.format(Locale.US, CODE_PATTERN, mUid);
    }

    @NonNull
    @Override
    protected Class<VKGsonGetAllPhotosForUserModel> getGsonModelClass() {
        return VKGsonGetAllPhotosForUserModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetAllPhotosForUser createResponseClassInstance(VKGsonGetAllPhotosForUserModel gsonModel) {
        return new VKResponseGetAllPhotosForUser(this, gsonModel);
    }
}
