package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

/** Reply of get_top_numbers: where the gzipped JSON array of offline records lies. */
public class DCGetOfflineCallerIdsResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("url")
    private String mOfflineCallerIdsUrl;

    public String getOfflineCallerIdsUrl() {
        return mOfflineCallerIdsUrl;
    }
}
