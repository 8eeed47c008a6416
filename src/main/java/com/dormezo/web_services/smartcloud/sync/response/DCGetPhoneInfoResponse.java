/*
 * The user list sits one level down: Gson reads "data" into Data, then its "users" array into
 * DCGetNetworksByPhoneResponse.UserBasicObject entries.
 */
package com.dormezo.web_services.smartcloud.sync.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.io.Serializable;
import java.util.List;

/** Reply of get_phone_info: the networks found for each phone asked about. */
public class DCGetPhoneInfoResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    /**
     * Null when the reply has no "data" key; userBasicObjects is likewise null without "users".
     */
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("users")
        public List<DCGetNetworksByPhoneResponse.UserBasicObject> userBasicObjects;
    }
}
