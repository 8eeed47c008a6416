/*
 * Carries the link from the missed-call assistant request, along with the error code and
 * description inherited from BaseDCResponse.
 */
package com.dormezo.web_services.missed_call_assistant.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse

class DCMissedCallAssistantLinkResponse : BaseDCResponse() {

    @SerializedName("link")
    var smsLink: String? = null

    /**
     * Includes the inherited error fields, so a logged failure shows them next to a null link.
     */
    override fun toString(): String {
        return "DCMissedCallAssistantLinkResponse(smsLink=$smsLink errorCode:$errorCode errorDescription:$errorDescription)"
    }
}
