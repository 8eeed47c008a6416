/*
 * Get-user reply that pairs IGRequestGetUser with its single-user Gson model. It adds nothing to
 * IGResponse beyond fixing the type arguments.
 */
package com.dormezo.sn_managers.ig.responses.custom;

import com.dormezo.sn_managers.ig.gson_models.IGGsonSingleUserModel;
import com.dormezo.sn_managers.ig.requests.custom.IGRequestGetUser;
import com.dormezo.sn_managers.ig.responses.IGResponse;

public class IGResponseGetUser extends IGResponse<IGGsonSingleUserModel, IGRequestGetUser> {

    public IGResponseGetUser(final IGRequestGetUser request, final IGGsonSingleUserModel data) {
        super(request, data);
    }
}
