/*
 * Requests one user by id, building the endpoint from the users/%s pattern and parsing the body
 * into the single-user model wrapped in IGResponseGetUser.
 */
package com.dormezo.sn_managers.ig.requests.custom;

import com.dormezo.sn_managers.ig.gson_models.IGGsonSingleUserModel;
import com.dormezo.sn_managers.ig.requests.IGRequest;
import com.dormezo.sn_managers.ig.responses.custom.IGResponseGetUser;

import java.util.Locale;

public class IGRequestGetUser extends IGRequest<IGResponseGetUser, IGGsonSingleUserModel> {

    private static final String CODE_PATTERN = "users/%s";

    private final String mUserId;

    public IGRequestGetUser(String userId) {
        mUserId = userId;
    }

    @Override
    protected String getCode() {
        // Locale.US keeps the formatting fixed whatever the device locale; for example id 42 gives
        // users/42, and a null id gives users/null.
        return String.format(Locale.US, CODE_PATTERN, mUserId);
    }

    @Override
    protected Class<IGGsonSingleUserModel> getGsonModelClass() {
        return IGGsonSingleUserModel.class;
    }

    @Override
    protected IGResponseGetUser createResponseClassInstance(IGGsonSingleUserModel model) {
        return new IGResponseGetUser(this, model);
    }
}
