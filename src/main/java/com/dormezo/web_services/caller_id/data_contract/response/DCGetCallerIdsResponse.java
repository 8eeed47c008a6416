/*
 * Gson fills mResponses from the "responses" array, each element a DCGetCallerIdResponse; the
 * error fields come from BaseDCResponse.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

/** Reply of caller_id_batch: one caller-ID record per recognized phone. */
public class DCGetCallerIdsResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("responses")
    private List<DCGetCallerIdResponse> mResponses;

    /**
     * Returns the list Gson set, or null when "responses" is absent.
     */
    public List<DCGetCallerIdResponse> getResponses() {
        return mResponses;
    }
}
