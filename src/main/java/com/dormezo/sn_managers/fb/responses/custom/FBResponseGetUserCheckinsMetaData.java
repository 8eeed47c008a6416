/*
 * Pairs a check-ins request with the page Gson parsed from its reply. It fixes the FBResponse type
 * parameters to FBGsonGetUserCheckinsWrapperModel and FBRequestGetUserCheckinsMetaData and adds
 * nothing beyond the constructor.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserCheckinsWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetUserCheckinsMetaData;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetUserCheckinsMetaData extends FBResponse<FBGsonGetUserCheckinsWrapperModel, FBRequestGetUserCheckinsMetaData> {

    public FBResponseGetUserCheckinsMetaData(final FBRequestGetUserCheckinsMetaData request, final FBGsonGetUserCheckinsWrapperModel data) {
        super(request, data);
    }
}
