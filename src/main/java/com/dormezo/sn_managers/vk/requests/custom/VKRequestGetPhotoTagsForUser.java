/*
 * Requests the tags on one photo through API.photos.getTags. The "response" object is mapped onto
 * VKGsonGetPhotoTagsModel and wrapped in VKResponseGetPhotoTagsForUser.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetPhotoTagsModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetPhotoTagsForUser;

import java.util.Locale;

public class VKRequestGetPhotoTagsForUser extends VKRequest<VKResponseGetPhotoTagsForUser, VKGsonGetPhotoTagsModel> {

    /**
     * The tag list is wrapped under "items", so that "response" is a JSON object as
     * VKRequest.sendRequest requires.
     */
    private static final String CODE_PATTERN = "{\"items\":API.photos.getTags({\"owner_id\":\"%s\",\"photo_id\":\"%s\"})}";

    private final Long mOwnerId;
    private final Long mPhotoId;

    public VKRequestGetPhotoTagsForUser(Long ownerId, Long photoId) {
        mOwnerId = ownerId;
        mPhotoId = photoId;
    }

    @NonNull
    @Override
    protected String getCode() {
        // For owner 5 and photo 9 the code holds "owner_id":"5" and "photo_id":"9". A null ID is
        // written as "null".
        return String.format(Locale.US, CODE_PATTERN, mOwnerId, mPhotoId);
    }

    @NonNull
    @Override
    protected Class<VKGsonGetPhotoTagsModel> getGsonModelClass() {
        return VKGsonGetPhotoTagsModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetPhotoTagsForUser createResponseClassInstance(VKGsonGetPhotoTagsModel gsonModel) {
        return new VKResponseGetPhotoTagsForUser(this, gsonModel);
    }

}
