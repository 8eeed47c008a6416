package me.sync.phone_call_recording_library.data.remote.web_service

import garsano.ConfigReportRequest
import garsano.DeviceConfigRequest
import config.ConfigResponse
import app.api.ApiResponse
import io.reactivex.Single
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2

/**
 * Each call returns an RxJava Single, which delivers exactly one response or one error to its
 * subscriber.
 */
interface ConfigWebService {
    @o_2("call_recording/report_configuration")
    fun reportConfigWithSuccessIndicator(@a_2 request: ConfigReportRequest): Single<ApiResponse>

    @o_2("call_recording/get_configuration")
    fun getConfigs(@a_2 request: DeviceConfigRequest): Single<ConfigResponse>

}
