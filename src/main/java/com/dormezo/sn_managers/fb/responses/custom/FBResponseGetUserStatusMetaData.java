/*
 * Pairs a statuses request with the page Gson parsed from its reply. It fixes the FBResponse type
 * parameters to FBGsonUserGetStatusesWrapperModel and FBRequestGetUserStatusMetaData and adds
 * nothing beyond the constructor.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonUserGetStatusesWrapperModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetUserStatusMetaData;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetUserStatusMetaData extends FBResponse<FBGsonUserGetStatusesWrapperModel, FBRequestGetUserStatusMetaData> {

    public FBResponseGetUserStatusMetaData(final FBRequestGetUserStatusMetaData request, final FBGsonUserGetStatusesWrapperModel data) {
        super(request, data);
    }
}
