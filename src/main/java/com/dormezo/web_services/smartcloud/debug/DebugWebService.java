/*
 * Declares one blocking POST, for a worker thread, that reports a debug file as uploaded. It sends
 * only the file name as a form field and returns the base response.
 */
package com.dormezo.web_services.smartcloud.debug;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.responses.BaseDCResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

@EndPoint("https://api.example/api")
public interface DebugWebService {
    /**
     * Confirms that the given debug file was uploaded (html_debug).
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("html_debug/confirm_upload")
    BaseDCResponse confirmUpload(@FormParam(value = "file_name") String file_name) throws Exception;
}
