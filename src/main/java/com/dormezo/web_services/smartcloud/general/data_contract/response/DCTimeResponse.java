/*
 * Gson fills mTime from the "time" key, next to the inherited error fields.
 */
package com.dormezo.web_services.smartcloud.general.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCTimeResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    /** Server time in milliseconds. */
    @SerializedName("time")
    private long mTime;

    /**
     * 0 when the key is absent.
     */
    public long getTime() {
        return mTime;
    }
}
