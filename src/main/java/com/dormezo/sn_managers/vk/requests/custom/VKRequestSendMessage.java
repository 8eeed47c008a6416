/*
 * Builds a script that calls API.messages.send for a list of user ids and puts the call's result
 * under a data key. That reply parses into a number-data model, which createResponseClassInstance
 * wraps as a VKResponseSendMessage.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonNumberDataModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseSendMessage;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class VKRequestSendMessage extends VKRequest<VKResponseSendMessage, VKGsonNumberDataModel> {

    private static final String CODE_PATTERN = "{ data : API.messages.send({\"user_ids\":\"%s\",\"message\":\"%s\"}) }";
    private final List<String> mUidList;
    private final String mMessage;

    public VKRequestSendMessage(@NonNull List<String> uidList, String message) {
        mUidList = uidList;
        mMessage=message;
    }

    @NonNull
    @Override
    protected String getCode() {
        // The ids are joined with commas before escaping, so ["12","34"] becomes "12,34" and an
        // empty list gives an empty user_ids string.
        return String.format(Locale.US, CODE_PATTERN,
                StringEscapeUtils.escapeJson(StringUtils.join(mUidList, ",")),
                StringEscapeUtils.escapeJson(mMessage));
    }

    @NonNull
    @Override
    protected Class<VKGsonNumberDataModel> getGsonModelClass() {
        return VKGsonNumberDataModel.class;
    }

    @NonNull
    @Override
    protected VKResponseSendMessage createResponseClassInstance(VKGsonNumberDataModel jsonResponse) {
        return new VKResponseSendMessage(this, jsonResponse);
    }

}
