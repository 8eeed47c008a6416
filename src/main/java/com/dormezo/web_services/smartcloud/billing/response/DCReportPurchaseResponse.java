/*
 * Reply to a purchase report. On top of the base response fields, it carries the "purchases" array
 * as a list of results, one per purchase.
 */
package com.dormezo.web_services.smartcloud.billing.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.ArrayList;

public class DCReportPurchaseResponse extends BaseDCResponse {
    private static final long serialVersionUID = -2931175783157316439L;

    @SerializedName("purchases")
    private ArrayList<ServerPurchaseResponse> mPurchaseResponses;

    /**
     * Returns the list as parsed, or null when the reply has no purchases key, because the field
     * is never initialised.
     */
    public ArrayList<ServerPurchaseResponse> getPurchaseResponses() {
        return mPurchaseResponses;
    }
}
