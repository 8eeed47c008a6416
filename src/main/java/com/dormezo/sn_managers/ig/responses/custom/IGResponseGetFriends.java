/*
 * Get-friends reply that pairs IGRequestGetFriends with its multi-user Gson model. It adds nothing
 * to IGResponse beyond fixing these two type arguments.
 */
package com.dormezo.sn_managers.ig.responses.custom;

import com.dormezo.sn_managers.ig.gson_models.IGGsonMultipleUsersModel;
import com.dormezo.sn_managers.ig.requests.custom.IGRequestGetFriends;
import com.dormezo.sn_managers.ig.responses.IGResponse;

public class IGResponseGetFriends extends IGResponse<IGGsonMultipleUsersModel, IGRequestGetFriends> {

    public IGResponseGetFriends(final IGRequestGetFriends request, final IGGsonMultipleUsersModel data) {
        super(request, data);
    }
}
