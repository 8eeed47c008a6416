/*
 * Declares a single POST that looks up location details for an IP address and returns them as a
 * DCGetGeoLocationResponse.
 */
package com.dormezo.web_services.smartcloud.geolocation

import androidx.annotation.WorkerThread
import app.http.HttpMethod
import com.dormezo.web_services.smartcloud.geolocation.response.DCGetGeoLocationResponse
import com.vrest.annotations.Content
import com.vrest.annotations.FormParam
import com.vrest.annotations.HttpRequestMethod
import com.vrest.annotations.Path

/**
 * This interface has no base endpoint, so the call below gives its full URL and sets isFull to
 * true.
 */
@Content(Encoding = "application/octet-stream")
interface GeoLocationWebService {
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path(value = "https://apiservices.service.example/api/v1/geolocation/ipinfo", isFull = true)
    @Throws(Exception::class)
    fun getGeoLocation(@FormParam("ip") ip: String): DCGetGeoLocationResponse
}
