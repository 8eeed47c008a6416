/*
 * Pairs a friends-list request with the page Gson parsed from its reply. It fixes the FBResponse
 * type parameters to FBGsonGetFriendsResponseModel and FBRequestGetFriends and adds nothing beyond
 * the constructor.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonGetFriendsResponseModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetFriends;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetFriends extends FBResponse<FBGsonGetFriendsResponseModel, FBRequestGetFriends> {

    public FBResponseGetFriends(final FBRequestGetFriends request, final FBGsonGetFriendsResponseModel data) {
        super(request, data);
    }
}
