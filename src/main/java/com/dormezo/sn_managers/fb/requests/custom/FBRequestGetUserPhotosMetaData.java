/*
 * Builds a Graph API GET request for metadata on a user's photos, either the ones the user is
 * tagged in or the ones uploaded, with limit/offset paging. The constructor stores all arguments,
 * then builds and stores the request. The overrides name the Gson wrapper model and wrap a parsed
 * one in FBResponseGetUserPhotosMetaData. The nested enum supplies the string sent as the type
 * parameter.
 */
package com.dormezo.sn_managers.fb.requests.custom;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserPhotosMetaDataWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserPhotosMetaData;

public final class FBRequestGetUserPhotosMetaData extends FBRequest<FBResponseGetUserPhotosMetaData, FBGsonGetUserPhotosMetaDataWrapperModel> {

    private String mUid;

    private int mLimit;
    private int mOffset;
    private FBPhotoMetaDataType mType;

    public FBRequestGetUserPhotosMetaData(String uid, int limit, int offset, FBPhotoMetaDataType type) {
        this.mUid = uid;
        this.mLimit = limit;
        this.mOffset = offset;
        this.mType = type;

        // The request is built here so it reads the fields just set. A null type throws
        // NullPointerException at this call, from getfieldValue.
        setRequest(createFacebookRequest());
    }

    @Override
    protected GraphRequest createFacebookRequest() {
        Bundle parameters = new Bundle();
        // The nested fields(...) selections limit tags, comments and likes to their id and name.
        String fields = "name,created_time,id,images,tags.fields(id,name),comments.fields(id,name),likes.fields(id,name)";

        parameters.putString("fields", fields);

        parameters.putString("limit", String.valueOf(mLimit));
        parameters.putString("offset", String.valueOf(mOffset));

        // TAGGED sends type=tagged and UPLOADED sends type=uploaded.
        parameters.putString("type", mType.getfieldValue());

        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + mUid + "/photos", parameters, HttpMethod.GET);
    }

    @Override
    protected Class<FBGsonGetUserPhotosMetaDataWrapperModel> getGsonModelClass() {
        return FBGsonGetUserPhotosMetaDataWrapperModel.class;
    }

    @Override
    protected FBResponseGetUserPhotosMetaData createResponseClassInstance(FBGsonGetUserPhotosMetaDataWrapperModel fbGsonGetUserPhotosMetaDataWrapperModel) {
        return new FBResponseGetUserPhotosMetaData(this, fbGsonGetUserPhotosMetaDataWrapperModel);
    }

/**
 * Each constant holds the exact string that the type parameter expects.
 */
public enum FBPhotoMetaDataType{
        TAGGED("tagged"),
        UPLOADED("uploaded");

        String mStringValue;
        FBPhotoMetaDataType(String s) {
            this.mStringValue = s;
        }

        public String getfieldValue(){
            return this.mStringValue;
        }
    }
}
