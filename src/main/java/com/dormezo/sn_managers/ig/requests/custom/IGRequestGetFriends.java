/*
 * Requests the accounts followed by the signed-in user from the fixed users/self/follows endpoint,
 * parses the body into the multiple-users model and wraps it in IGResponseGetFriends.
 */
package com.dormezo.sn_managers.ig.requests.custom;

import com.dormezo.sn_managers.ig.gson_models.IGGsonMultipleUsersModel;
import com.dormezo.sn_managers.ig.requests.IGRequest;
import com.dormezo.sn_managers.ig.responses.custom.IGResponseGetFriends;

public class IGRequestGetFriends extends IGRequest<IGResponseGetFriends, IGGsonMultipleUsersModel> {

    private static final String CODE_PATTERN = "users/self/follows";

    private final String mPaginationNextCursor;

    /**
     * The cursor is passed to the executor unchanged; a null cursor is the same value the base
     * class returns when paging is not used.
     */
    public IGRequestGetFriends(String paginationNexCursor) {
        mPaginationNextCursor = paginationNexCursor;
    }

    @Override
    protected String getCode() {
        return CODE_PATTERN;
    }

    @Override
    protected Class<IGGsonMultipleUsersModel> getGsonModelClass() {
        return IGGsonMultipleUsersModel.class;
    }

    @Override
    protected String getPaginationNexCursor() {
        return mPaginationNextCursor;
    }

    @Override
    protected IGResponseGetFriends createResponseClassInstance(IGGsonMultipleUsersModel model) {
        return new IGResponseGetFriends(this, model);
    }
}
