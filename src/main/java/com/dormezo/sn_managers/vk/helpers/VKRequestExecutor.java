/*
 * Runs VKScript code on VK's execute method using a stored OAuth 2 token. sendRequest wraps the
 * code in a return statement, URL-encodes it, adds the API version, then signs and sends a GET
 * request. It checks both the HTTP status and the error object VK may put in a successful body.
 * Every failure is logged and surfaces as VKRequestException, with code 0 when no VK error code is
 * available.
 */
package com.dormezo.sn_managers.vk.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.google.gson.Gson;
import com.dormezo.sn_managers.vk.exceptions.VKRequestException;
import com.dormezo.sn_managers.vk.gson_models.VKGsonExceptionModel;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import logging.Logger;

public class VKRequestExecutor {
    private static final String URL_HOST = "https://api.vk.com/";
    private static final String URL_HOST_METHOD = URL_HOST + "method/";
    /**
     * Appended by string concatenation, so the URL carries v=5.131.
     */
    private static final double API_VERSION = 5.131;

    private final OAuth20Service mOAuthService;
    private final OAuth2AccessToken mAccessToken;
    private final Gson mGson = new Gson();

    public VKRequestExecutor(@NonNull OAuth2AccessToken accessToken, OAuth20Service oAuth20Service) {
        mAccessToken = accessToken;
        mOAuthService = oAuth20Service;
    }

    @Nullable
    public Response sendRequest(@NonNull String executeCode) throws OAuthException, VKRequestException {
        final String executeCodeEncoded;

        try {
            // Callers pass only an expression: code x is sent as return x; in encoded form.
            executeCodeEncoded = URLEncoder.encode("return " + executeCode + ";", "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new VKRequestException(0, e.getMessage());
        }

        final String url = URL_HOST_METHOD + "execute?&v=" + API_VERSION + "&code=" + executeCodeEncoded;

        Response response = null;
        try {
            final OAuthRequest request = new OAuthRequest(Verb.GET, url);
            request.addHeader("x-li-format", "json");

            mOAuthService.signRequest(mAccessToken, request);
            response = mOAuthService.execute(request);

            // A 200 response can still carry a VK error, so the body is parsed as an error model
            // and checked.
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                final VKGsonExceptionModel vkGsonExceptionModel = mGson.fromJson(response.getBody(), VKGsonExceptionModel.class);
                if (vkGsonExceptionModel != null && vkGsonExceptionModel.getVKGsonError() != null) {
                    throw new VKRequestException(vkGsonExceptionModel.getVKGsonError().getErrorCode(), vkGsonExceptionModel.getVKGsonError().getErrorMessage());
                }
            } else {
                throw new VKRequestException(0, "Http Response code is " + response.getCode());
            }
        } catch (VKRequestException vkRequestException) {
            Logger.logThrowable(vkRequestException);
            throw vkRequestException;
        } catch (Exception exception) {
            Logger.logThrowable(exception);
            // the request may fail before any response was received
            throw new VKRequestException(0, response == null ? exception.getMessage() : "Http Response code is " + response.getCode());
        }

        return response;
    }
}
