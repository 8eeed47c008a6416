/*
 * Pairs a photos request with the page Gson parsed from its reply, whose photos carry tags,
 * comments and likes. It fixes the FBResponse type parameters to
 * FBGsonGetUserPhotosMetaDataWrapperModel and FBRequestGetUserPhotosMetaData.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserPhotosMetaDataWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetUserPhotosMetaData;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetUserPhotosMetaData extends FBResponse<FBGsonGetUserPhotosMetaDataWrapperModel, FBRequestGetUserPhotosMetaData> {

    public FBResponseGetUserPhotosMetaData(final FBRequestGetUserPhotosMetaData request, final FBGsonGetUserPhotosMetaDataWrapperModel data) {
        super(request, data);
    }
}
