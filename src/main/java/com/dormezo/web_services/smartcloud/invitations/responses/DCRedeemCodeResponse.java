package com.dormezo.web_services.smartcloud.invitations.responses;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCRedeemCodeResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    /** Product granted for the code, e.g. a free week. */
    @SerializedName("product_id")
    private String mProductId;

    public String getProductId() {
        return mProductId;
    }
}
