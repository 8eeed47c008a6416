/*
 * Builds a Graph API GET request for a user's status updates, with a fixed field list and
 * limit/offset paging. The constructor stores uid, limit and offset before building the request,
 * because createFacebookRequest reads them. The overrides name the Gson wrapper model and wrap a
 * parsed one in FBResponseGetUserStatusMetaData.
 */
package com.dormezo.sn_managers.fb.requests.custom;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserGetStatusesWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserStatusMetaData;

public final class FBRequestGetUserStatusMetaData extends FBRequest<FBResponseGetUserStatusMetaData, FBGsonUserGetStatusesWrapperModel> {

    private String mUid;

    private int mLimit;
    private int mOffset;

    public FBRequestGetUserStatusMetaData(String uid, int limit, int offset) {
        this.mUid = uid;
        this.mLimit = limit;
        this.mOffset = offset;

        // The current access token is captured here, at construction, not when the request runs.
        setRequest(createFacebookRequest());
    }

    @Override
    protected GraphRequest createFacebookRequest() {
        Bundle parameters = new Bundle();
        // This request asks for updated_time, whereas the check-in request asks for created_time.
        String fields = "id,message,likes,updated_time,place";

        parameters.putString("fields", fields);

        // Paging values are sent as strings; limit 25 and offset 50 give limit=25&offset=50.
        parameters.putString("limit", String.valueOf(mLimit));
        parameters.putString("offset", String.valueOf(mOffset));

        // A uid of 123 gives the path /123/statuses.
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + mUid + "/statuses", parameters, HttpMethod.GET);
    }

    @Override
    protected Class<FBGsonUserGetStatusesWrapperModel> getGsonModelClass() {
        return FBGsonUserGetStatusesWrapperModel.class;
    }

    @Override
    protected FBResponseGetUserStatusMetaData createResponseClassInstance(FBGsonUserGetStatusesWrapperModel fbGsonUserGetStatusesWrapperModel) {
        return new FBResponseGetUserStatusMetaData(this, fbGsonUserGetStatusesWrapperModel);
    }
}
