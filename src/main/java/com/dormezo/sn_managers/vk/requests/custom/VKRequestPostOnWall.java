package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonSingleIdModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponsePostOnWall;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Builds a script that calls API.wall.post with the message and attachments fields; the reply parses into
 * a single-id model.
 */
public class VKRequestPostOnWall extends VKRequest<VKResponsePostOnWall,VKGsonSingleIdModel> {

    private static final String CODE_PATTERN = "API.wall.post({\"message\":\"%s\",\"attachments\":\"%s\"})";
    private final String mPostMessage;
    private final String mAttachements;

    public VKRequestPostOnWall(String postMessage, String attachments) {
        mPostMessage=postMessage;
        mAttachements=attachments;
    }

    @NonNull
    @Override
    protected String getCode() {
        // Escaping stops quotes or backslashes in the message and attachments from ending the quoted JSON
        // string early.
        return String.format(Locale.US, CODE_PATTERN, StringEscapeUtils.escapeJson(mPostMessage),
                StringEscapeUtils.escapeJson(mAttachements));
    }

    @NonNull
    @Override
    protected Class<VKGsonSingleIdModel> getGsonModelClass() {
        return VKGsonSingleIdModel.class;
    }

    @NonNull
    @Override
    protected VKResponsePostOnWall createResponseClassInstance(VKGsonSingleIdModel jsonResponse) {
        return new VKResponsePostOnWall(this, jsonResponse);
    }
}
