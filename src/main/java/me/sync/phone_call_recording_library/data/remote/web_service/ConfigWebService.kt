/*
 * Retrofit interface for the call-recording configuration service: each method POSTs its request
 * object as the body to a path relative to the Retrofit base URL and returns an RxJava Single that
 * emits the parsed response once or fails.
 */
package me.sync.phone_call_recording_library.data.remote.web_service

import garsano.ConfigReportRequest
import garsano.DeviceConfigRequest
import config.ConfigResponse
import app.api.ApiResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface ConfigWebService {
    @POST("call_recording/report_configuration")
    fun reportConfigWithSuccessIndicator(@Body request: ConfigReportRequest): Single<ApiResponse>

    @POST("call_recording/get_configuration")
    fun getConfigs(@Body request: DeviceConfigRequest): Single<ConfigResponse>

}
