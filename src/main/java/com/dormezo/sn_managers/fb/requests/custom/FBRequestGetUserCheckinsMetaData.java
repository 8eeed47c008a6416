/*
 * Builds a Graph API GET request for a user's check-ins, with a fixed field list and limit/offset
 * paging. The constructor stores uid, limit and offset before building the request, because
 * createFacebookRequest reads them. The overrides name the Gson wrapper model and wrap a parsed
 * one in FBResponseGetUserCheckinsMetaData.
 */
package com.dormezo.sn_managers.fb.requests.custom;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserCheckinsWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserCheckinsMetaData;

public final class FBRequestGetUserCheckinsMetaData extends FBRequest<FBResponseGetUserCheckinsMetaData, FBGsonGetUserCheckinsWrapperModel> {

    private String mUid;

    private int mLimit;
    private int mOffset;

    public FBRequestGetUserCheckinsMetaData(String uid, int limit, int offset) {
        this.mUid = uid;
        this.mLimit = limit;
        this.mOffset = offset;

        // The current access token is captured here, at construction, not when the request later
        // runs.
        setRequest(createFacebookRequest());
    }

    @Override
    protected GraphRequest createFacebookRequest() {
        Bundle parameters = new Bundle();
        String fields = "id,message,place,likes,created_time";

        parameters.putString("fields", fields);

        // Paging values are sent as strings. For example, uid 123, limit 25 and offset 50 give GET
        // /123/checkins?limit=25&offset=50 plus the fields.
        parameters.putString("limit", String.valueOf(mLimit));
        parameters.putString("offset", String.valueOf(mOffset));

        // mUid is concatenated into the path as is, so a null uid becomes the literal path segment
        // null.
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + mUid + "/checkins", parameters, HttpMethod.GET);
    }

    @Override
    protected Class<FBGsonGetUserCheckinsWrapperModel> getGsonModelClass() {
        return FBGsonGetUserCheckinsWrapperModel.class;
    }

    @Override
    protected FBResponseGetUserCheckinsMetaData createResponseClassInstance(FBGsonGetUserCheckinsWrapperModel fbGsonGetUserCheckinsWrapperModel) {
        return new FBResponseGetUserCheckinsMetaData(this, fbGsonGetUserCheckinsWrapperModel);
    }
}
