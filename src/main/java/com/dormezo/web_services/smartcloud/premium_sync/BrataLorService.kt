/*
 * Declares a synchronous POST request that sends a list of phone numbers and a response type as
 * form fields, and returns the parsed premium image results.
 */
package com.dormezo.web_services.smartcloud.premium_sync

import app.http.HttpMethod
import androidx.annotation.WorkerThread
import com.dormezo.web_services.smartcloud.premium_sync.response.DCGetBrataLorResults
import com.vrest.annotations.EndPoint
import com.vrest.annotations.FormParam
import com.vrest.annotations.HttpRequestMethod
import com.vrest.annotations.Path

@EndPoint("https://api.contacts-service.example/api")
interface BrataLorService {


    /**
     * The result is returned directly rather than through a callback, so callers must invoke this
     * off the main thread and handle any thrown Exception.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_phone_premium_images")
    @Throws(Exception::class)
    fun getSyncPremiumData(@FormParam("PHONES") phones: List<String>, @FormParam("RESPONSE_TYPE") responseType: String): DCGetBrataLorResults
}
