/*
 * Pairs a user-picture request with the picture model Gson parsed from its reply, by fixing the
 * FBResponse type parameters to FBGsonUserImageModel and FBRequestGetUserImage.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import com.dormezo.sn_managers.fb.gson_models.FBGsonUserImageModel;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetUserImage;
import com.dormezo.sn_managers.fb.responses.FBResponse;

public class FBResponseGetUserImage extends FBResponse<FBGsonUserImageModel, FBRequestGetUserImage> {

    public FBResponseGetUserImage(final FBRequestGetUserImage request, final FBGsonUserImageModel data) {
        super(request, data);
    }
}
