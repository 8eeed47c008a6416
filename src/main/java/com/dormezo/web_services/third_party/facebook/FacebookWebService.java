package com.dormezo.web_services.third_party.facebook;

import androidx.annotation.WorkerThread;

import app.http.HttpMethod;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;
import com.vrest.annotations.PlaceHolder;
import com.vrest.annotations.PlainString;

/**
 * Graph API reads of public data by ids, without an access token. The argument is the ids list
 * followed by its own query part ("a,b&fields=...").
 */
public interface FacebookWebService {
    @WorkerThread
    @PlainString
    @HttpRequestMethod(HttpMethod.GET)
    @Path(value = "https://graph.facebook.com/?ids={ids}", isFull = true)
    String getDataForIds(@PlaceHolder("ids") String idsAndFields) throws Exception;
}
