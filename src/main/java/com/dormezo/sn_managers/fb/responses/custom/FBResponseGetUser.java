/*
 * Typed response for a Graph request that yields one user. Unlike the other custom responses, it
 * accepts any FBRequest rather than a single request class.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonUserModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetUser extends FBResponse<FBGsonUserModel, FBRequest<?, ?>> {

    public FBResponseGetUser(final FBRequest<?, ?> request, final FBGsonUserModel data) {
        super(request, data);
    }
}
