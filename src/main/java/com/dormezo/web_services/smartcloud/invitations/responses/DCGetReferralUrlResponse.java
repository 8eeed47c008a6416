/*
 * Gson fills the referral URL and code from the "url" and "code" keys; each getter returns null
 * when its key is absent.
 */
package com.dormezo.web_services.smartcloud.invitations.responses;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCGetReferralUrlResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("code")
    private String mCode;

    public String getUrl() {
        return mUrl;
    }

    public String getCode() {
        return mCode;
    }
}
