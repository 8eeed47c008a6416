/*
 * Fetches one user with a fixed field list through API.users.get. The "response" object is mapped
 * onto VKGsonUserModel and wrapped in VKResponseGetUser, whose model may be null.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetUser;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns extended information about a single user.
 */
public class VKRequestGetUser extends VKRequest<VKResponseGetUser, VKGsonUserModel> {

    /**
     * The [0] picks the first user from the returned list, so that "response" is a single object
     * rather than an array.
     */
    private static final String CODE_PATTERN = "API.users.get({\"user_ids\":\"%s\",\"fields\":\"%s\"})[0]";

    private final long mUid;

    private final ArrayList<String> mFields;

    public VKRequestGetUser(long uid) {
        mUid = uid;
        mFields = new ArrayList<>();
        mFields.add("uid");
        mFields.add("sex");
        mFields.add("birthdate");
        mFields.add("city");
        mFields.add("country");
        mFields.add("photo_100");
        mFields.add("photo_400_orig");
        mFields.add("contacts");
    }

    @NonNull
    @Override
    protected String getCode() {
        // For uid 5 the code holds user_ids "5" and fields
        // "uid,sex,birthdate,city,country,photo_100,photo_400_orig,contacts".
        return String.format(Locale.US, CODE_PATTERN, mUid, StringUtils.join(mFields, ","));
    }

    @NonNull
    @Override
    protected Class<VKGsonUserModel> getGsonModelClass() {
        return VKGsonUserModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetUser createResponseClassInstance(@Nullable VKGsonUserModel gsonModel) {
        return new VKResponseGetUser(this, gsonModel);
    }
}
