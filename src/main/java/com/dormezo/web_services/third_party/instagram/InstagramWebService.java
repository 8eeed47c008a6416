package com.dormezo.web_services.third_party.instagram;

import androidx.annotation.WorkerThread;

import app.http.HttpMethod;
import com.vrest.annotations.CustomUrl;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.PlainString;
import com.vrest.annotations.Url;

/**
 * Instagram API calls: GET of a full URL, the body returned as text for the caller to parse.
 */
public interface InstagramWebService {
    @WorkerThread
    @CustomUrl
    @PlainString
    @HttpRequestMethod(HttpMethod.GET)
    String sendRequest(@Url String url) throws Exception;
}
