/*
 * Declares the call that fetches a missed-call assistant link. The vrest annotations bind
 * getSmsLink to a POST on calls_assistant/get_link under the endpoint base URL.
 */
package com.dormezo.web_services.missed_call_assistant

import androidx.annotation.WorkerThread
import app.http.HttpMethod
import com.dormezo.web_services.missed_call_assistant.response.DCMissedCallAssistantLinkResponse
import com.vrest.annotations.EndPoint
import com.vrest.annotations.HttpRequestMethod
import com.vrest.annotations.Path

@EndPoint(value = "https://api.contacts-service.example/api")
interface MissedCallAssistantWebService {

    /**
     * Returns the parsed response directly; WorkerThread marks it as off the main thread.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("calls_assistant/get_link")
    fun getSmsLink(): DCMissedCallAssistantLinkResponse
}
