/*
 * Builds a Graph API GET request for a user's profile picture at a given square size, with the
 * picture data returned as JSON. The constructor stores size and uid, then builds the request. The
 * overrides name FBGsonUserImageModel and wrap it in FBResponseGetUserImage.
 */
package com.dormezo.sn_managers.fb.requests.custom;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserImageModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserImage;

public final class FBRequestGetUserImage extends FBRequest<FBResponseGetUserImage, FBGsonUserImageModel> {

    private String mUid;
    private int mSize;

    /**
     * Arguments come size first, then uid, unlike the other requests here, which take uid first.
     */
    public FBRequestGetUserImage(int size, String uid) {
        this.mUid = uid;
        this.mSize = size;

        setRequest(createFacebookRequest());
    }

    @Override
    protected GraphRequest createFacebookRequest() {
        Bundle parameters = new Bundle();
        // With redirect false, the picture endpoint replies with JSON describing the image instead
        // of redirecting to the image bytes, so the reply can be parsed into a Gson model.
        parameters.putBoolean("redirect", false);

        // The same value for width and height asks for a square picture; size 200 sends width=200
        // and height=200.
        parameters.putString("width", String.valueOf(mSize));
        parameters.putString("height", String.valueOf(mSize));

        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + mUid + "/picture", parameters, HttpMethod.GET);
    }

    @Override
    protected Class<FBGsonUserImageModel> getGsonModelClass() {
        return FBGsonUserImageModel.class;
    }

    @Override
    protected FBResponseGetUserImage createResponseClassInstance(FBGsonUserImageModel fbGsonUserImageModel) {
        return new FBResponseGetUserImage(this, fbGsonUserImageModel);
    }
}
