/*
 * Fetches several users by ID through API.users.get with a fixed field list. The "response" object
 * is mapped onto VKGsonMultipleUsersModel and wrapped in VKResponseGetMultipleUsers.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonMultipleUsersModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetMultipleUsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class VKRequestGetMultipleUsers extends VKRequest<VKResponseGetMultipleUsers, VKGsonMultipleUsersModel> {

    /**
     * The user list is wrapped under items, so that "response" is a JSON object as
     * VKRequest.sendRequest requires.
     */
    private static final String CODE_PATTERN = "{items : API.users.get({\"user_ids\":\"%s\",\"fields\":\"%s\"})}";

    private final List<String> mIdsList;

    private final ArrayList<String> mFields;

    public VKRequestGetMultipleUsers(List<String> idsList) {
        // The ID list is stored without copying, so later changes to it show up in getCode.
        mIdsList = idsList;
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
        // IDs ["1","2"] give user_ids "1,2", and an empty list gives "". The fields become
        // "uid,sex,birthdate,city,country,photo_100,photo_400_orig,contacts".
        return String.format(Locale.US, CODE_PATTERN, StringUtils.join(mIdsList, ","), StringUtils.join(mFields, ","));
    }

    @NonNull
    @Override
    protected Class<VKGsonMultipleUsersModel> getGsonModelClass() {
        return VKGsonMultipleUsersModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetMultipleUsers createResponseClassInstance(VKGsonMultipleUsersModel gsonModel) {
        return new VKResponseGetMultipleUsers(this, gsonModel);
    }
}
