/*
 * Sends one authenticated Instagram API request and returns the raw JSON body. It does so only
 * after Gson parses the envelope and the meta code reports success, and callers then parse the
 * body into their own models.
 */
package com.dormezo.sn_managers.ig.helpers;

import app.util.StringUtils2;

import com.github.scribejava.core.exceptions.OAuthException;
import com.google.gson.Gson;
import com.dormezo.sn_managers.ig.exceptions.IGRequestException;
import com.dormezo.sn_managers.ig.gson_models.IGGsonBaseModel;
import com.dormezo.web_services.third_party.ThirdPartyServicesFacade;

public class IGRequestExecutor {
    private final String mAccessToken;
    private final Gson mGson;

    public IGRequestExecutor(String token) {
        mAccessToken = token;
        mGson = new Gson();
    }

    public String sendRequest(String requestUrl, String cursor) throws OAuthException, IGRequestException {
        // For example, requestUrl "users/self" with cursor "abc" gets the API base prefixed, then
        // "?access_token=" plus the token and "&cursor=abc" appended. An empty or null cursor adds
        // nothing.
        requestUrl = "https://api.instagram.com/v1/" + requestUrl + "?access_token=" + mAccessToken + (!StringUtils2.isEmpty(cursor) ? "&cursor=" + cursor : "");
        String bodyJsonString = null;
        IGGsonBaseModel baseModel = null;
        try {
            bodyJsonString = ThirdPartyServicesFacade.INSTANCE.getInstagramWebService().sendRequest(requestUrl);
            if (bodyJsonString != null) {
                baseModel = mGson.fromJson(bodyJsonString, IGGsonBaseModel.class);
            }
        } catch (Exception e) {
            new StringBuilder().append("Http Response code is ");
            // Any failure while fetching or parsing becomes an OAuthException that keeps the
            // original message and cause.
            throw new OAuthException(e.getMessage(), e);
        }
        if (baseModel == null || !baseModel.isSuccess()) {
            // A null body gives code 0 and a null message.
            throw new IGRequestException(baseModel == null ? 0 : baseModel.getCode(), baseModel == null ? null : baseModel.getErrorMessage());
        }
        return bodyJsonString;
    }
}
