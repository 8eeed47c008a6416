/*
 * Declares a single parameterless POST to themes/list on the caller-app API, which returns the
 * themes response. The interface has no type-level path, and the call must run on a worker thread.
 */
package com.dormezo.web_services.smartcloud.themes;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.smartcloud.themes.response.DCGetThemesResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

@EndPoint("https://api.callerapp.example/api")
public interface ThemesWebService
{
    @HttpRequestMethod(HttpMethod.POST)
    @WorkerThread
    @Path("themes/list")
    DCGetThemesResponse getThemes() throws Exception;
}
