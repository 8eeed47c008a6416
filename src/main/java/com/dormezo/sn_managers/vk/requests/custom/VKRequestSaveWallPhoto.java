/*
 * Builds the script for API.photos.saveWallPhoto from an upload server, photo, hash and user id.
 * getCode supplies the script text, getGsonModelClass names the single-id wrapper type the reply
 * parses into, and createResponseClassInstance wraps that parsed model together with this request.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonSingleIdWrapperModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseSaveWallPhoto;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class VKRequestSaveWallPhoto extends VKRequest<VKResponseSaveWallPhoto, VKGsonSingleIdWrapperModel> {

    /**
     * The [0] keeps only the first element of the array the save call returns and puts it under
     * the data key; group_id is always 0.
     */
    private static final String CODE_PATTERN = "{data : API.photos.saveWallPhoto({\"server\":\"%s\",\"photo\":%s,\"hash\":\"%s\",\"user_id\":\"%s\",\"group_id\":0})[0]}";
    private final String mServer;
    private final String mPhoto;
    private final String mHash;
    private final Long mUid;

    public VKRequestSaveWallPhoto(String server, String photo, String hash, Long uid) {
        mServer=server;
        mPhoto=photo;
        mHash=hash;
        mUid=uid;
    }

    @NonNull
    @Override
    protected String getCode() {
        // Server and hash are JSON-escaped inside quotes, but the photo string goes in bare, so it
        // must already be a JSON value; a null uid prints as the text null.
        return String.format(Locale.US, CODE_PATTERN, StringEscapeUtils.escapeJson(mServer),mPhoto,StringEscapeUtils.escapeJson(mHash),mUid);
    }

    @NonNull
    @Override
    protected Class<VKGsonSingleIdWrapperModel> getGsonModelClass() {
        return VKGsonSingleIdWrapperModel.class;
    }

    @NonNull
    @Override
    protected VKResponseSaveWallPhoto createResponseClassInstance(VKGsonSingleIdWrapperModel jsonResponse) {
        return new VKResponseSaveWallPhoto(this, jsonResponse);
    }
}
