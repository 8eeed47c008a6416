/*
 * Sends a fixed code that lists the app-using friends and returns the result as a
 * VKResponseGetAppUsersFriendsIds built from VKGsonAppUsersIdsModel.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonAppUsersIdsModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAppUsersFriendsIds;

/**
 * Returns the IDs of the current user's friends who have installed the application.
 */
public class VKRequestGetAppUsersFriendsIds extends VKRequest<VKResponseGetAppUsersFriendsIds, VKGsonAppUsersIdsModel> {

    /**
     * The result is wrapped under appUsers, so that "response" is a JSON object as
     * VKRequest.sendRequest requires.
     */
    private static final String CODE_PATTERN = "{appUsers : API.friends.getAppUsers()}";

    @NonNull
    @Override
    protected String getCode() {
        return CODE_PATTERN;
    }

    @NonNull
    @Override
    protected Class<VKGsonAppUsersIdsModel> getGsonModelClass() {
        return VKGsonAppUsersIdsModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetAppUsersFriendsIds createResponseClassInstance(VKGsonAppUsersIdsModel gsonModel) {
        return new VKResponseGetAppUsersFriendsIds(this, gsonModel);
    }
}
