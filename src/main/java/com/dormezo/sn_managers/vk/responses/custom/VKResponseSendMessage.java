/*
 * Created by VKRequestSendMessage.createResponseClassInstance, it pairs that request with the
 * number-data model parsed from the send reply.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonNumberDataModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestSendMessage;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseSendMessage extends VKResponse<VKGsonNumberDataModel, VKRequestSendMessage> {
    public VKResponseSendMessage(VKRequestSendMessage requestSendMessage, VKGsonNumberDataModel model) {
        super(requestSendMessage, model);
    }
}
