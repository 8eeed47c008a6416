/*
 * Declares the remote-config calls as annotated interface methods: one POST fetches feature
 * settings for a device identified by manufacturer, model and OS version, and two POSTs report one
 * feature's value from that device. The annotations define the whole request, so renaming a form
 * key or path changes what the server receives.
 */
package com.dormezo.web_services.smartcloud.config

import androidx.annotation.WorkerThread
import app.http.HttpMethod
import com.dormezo.web_services.responses.BaseDCResponse
import com.dormezo.web_services.smartcloud.config.response.DCRemoteConfigsResponse
import com.vrest.annotations.EndPoint
import com.vrest.annotations.FormParam
import com.vrest.annotations.HttpRequestMethod
import com.vrest.annotations.Path

@EndPoint("https://api.service.example/api")
interface ConfigWebService {

    @WorkerThread
    @Path("config/android")
    @HttpRequestMethod(HttpMethod.POST)
    @Throws(Exception::class)
    fun getConfigs(@FormParam("manufacturer") manufacturer: String,
                   @FormParam("model") model: String,
                   @FormParam("os_version") osVersion: Int): DCRemoteConfigsResponse

    /**
     * Both reportConfig overloads share this path and form keys, and Kotlin picks one by the
     * static type of the value argument, so an Int or a Boolean goes out under the same "value"
     * key.
     */
    @WorkerThread
    @Path("config/android/vote")
    @HttpRequestMethod(HttpMethod.POST)
    @Throws(Exception::class)
    fun reportConfig(@FormParam("feature") feature: String,
                     @FormParam("value") value: Int,
                     @FormParam("manufacturer") manufacturer: String,
                     @FormParam("model") model: String,
                     @FormParam("os_version") osVersion: Int): BaseDCResponse

    @WorkerThread
    @Path("config/android/vote")
    @HttpRequestMethod(HttpMethod.POST)
    @Throws(Exception::class)
    fun reportConfig(@FormParam("feature") feature: String,
                     @FormParam("value") value: Boolean,
                     @FormParam("manufacturer") manufacturer: String,
                     @FormParam("model") model: String,
                     @FormParam("os_version") osVersion: Int): BaseDCResponse
}
