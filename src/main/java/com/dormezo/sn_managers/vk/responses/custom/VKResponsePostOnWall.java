/*
 * Created by VKRequestPostOnWall.createResponseClassInstance, it pairs that request with the
 * single-id model parsed from the wall post reply.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonSingleIdModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestPostOnWall;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponsePostOnWall extends VKResponse<VKGsonSingleIdModel, VKRequestPostOnWall> {

    public VKResponsePostOnWall(VKRequestPostOnWall requestGetUser, VKGsonSingleIdModel model) {
        super(requestGetUser, model);
    }

}
