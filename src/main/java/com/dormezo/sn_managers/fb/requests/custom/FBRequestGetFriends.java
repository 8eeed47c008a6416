/*
 * Builds a Graph API GET request for the current token holder's friends at /me/friends, asking for
 * a fixed set of profile fields and a page offset. The constructor fills the field list, then
 * builds and stores the request through setRequest. The overrides name the Gson model class for
 * the reply and wrap a parsed model in an FBResponseGetFriends tied to this request.
 */
package com.dormezo.sn_managers.fb.requests.custom;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.dormezo.sn_managers.fb.gson_models.FBGsonGetFriendsResponseModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetFriends;

import java.util.ArrayList;

public class FBRequestGetFriends extends FBRequest<FBResponseGetFriends, FBGsonGetFriendsResponseModel> {

    /**
     * Edge length in pixels used for both picture height and width; it is read only while the
     * field list is built.
     */
    private int mSmallImageSize;
    private int mOffset;

    private ArrayList<String> mFields;

    public FBRequestGetFriends(int smallImageSize, int offset) {
        this.mOffset = offset;
        this.mSmallImageSize = smallImageSize;

        mFields = new ArrayList<>();

        mFields.add("first_name");
        mFields.add("last_name");
        mFields.add("middle_name");
        mFields.add("name");
        mFields.add("location");
        // A size of 100 yields picture.height(100).width(100), which asks for a square picture.
        mFields.add("picture.height(" + mSmallImageSize + ").width(" + mSmallImageSize + ")");
        mFields.add("devices");
        mFields.add("birthday");
        mFields.add("work");
        mFields.add("email");
        mFields.add("website");
        mFields.add("installed");
        mFields.add("gender");
        mFields.add("cover");
        mFields.add("link");

        // This call must come after the fields and offset are set, because createFacebookRequest
        // reads them. The access token is also read at this point, so the request carries
        // whichever token is current at construction.
        setRequest(createFacebookRequest());
    }

    @Override
    protected Class<FBGsonGetFriendsResponseModel> getGsonModelClass() {
        return FBGsonGetFriendsResponseModel.class;
    }

    @Override
    protected FBResponseGetFriends createResponseClassInstance(FBGsonGetFriendsResponseModel fbGsonGetFriendsResponseModel) {
        return new FBResponseGetFriends(this, fbGsonGetFriendsResponseModel);
    }

    @Override
    protected GraphRequest createFacebookRequest() {
        Bundle parameters = new Bundle();

        StringBuilder sb = new StringBuilder();
        // Joins the fields with commas and leaves none after the last, giving
        // first_name,last_name,...,link. No limit parameter is sent, only offset.
        for (int i = 0; i < mFields.size(); i++) {
            sb.append(mFields.get(i));
            if (i < mFields.size() - 1) {
                sb.append(",");
            }
        }

        parameters.putString("fields", sb.toString());
        parameters.putString("offset", String.valueOf(mOffset));

        // Null is passed as the callback argument.
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET, null);
    }
}
