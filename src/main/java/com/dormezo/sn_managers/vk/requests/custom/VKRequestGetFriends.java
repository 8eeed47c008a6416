/*
 * Requests the current user's friends through API.friends.get with a fixed set of profile fields.
 * The "response" object is mapped onto VKGsonMultipleUsersModel and wrapped in
 * VKResponseGetFriends.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonMultipleUsersModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetFriends;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns detailed information about a user's friends.
 */
public class VKRequestGetFriends extends VKRequest<VKResponseGetFriends, VKGsonMultipleUsersModel> {

    private static final String CODE_PATTERN = "API.friends.get({\"fields\":\"%s\"})";

    private final ArrayList<String> mFields;

    /**
     * The field list is fixed at construction. Unlike the user requests, it also asks for
     * occupation.
     */
    public VKRequestGetFriends() {
        mFields = new ArrayList<>();
        mFields.add("uid");
        mFields.add("sex");
        mFields.add("birthdate");
        mFields.add("city");
        mFields.add("country");
        mFields.add("photo_100");
        mFields.add("photo_400_orig");
        mFields.add("contacts");
        mFields.add("occupation");

    }

    @NonNull
    @Override
    protected String getCode() {
        // The fields are joined with commas, giving
        // API.friends.get({"fields":"uid,sex,birthdate,city,country,photo_100,photo_400_orig,contacts,occupation"}).
        return String.format(Locale.US, CODE_PATTERN, StringUtils.join(mFields, ","));
    }

    @NonNull
    @Override
    protected Class<VKGsonMultipleUsersModel> getGsonModelClass() {
        return VKGsonMultipleUsersModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetFriends createResponseClassInstance(VKGsonMultipleUsersModel gsonModel) {
        return new VKResponseGetFriends(this, gsonModel);
    }
}
