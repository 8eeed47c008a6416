/*
 * Gson reads the "purchases" array into InAppBillingManager.PurchaseInfo objects, next to the
 * inherited error code and description.
 */
package com.dormezo.web_services.smartcloud.billing.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.in_app_billing.InAppBillingManager;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

public class DCGetPurchasesResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    /**
     * The fields of PurchaseInfo decide which JSON keys are read for each purchase.
     */
    @SerializedName("purchases")
    private List<InAppBillingManager.PurchaseInfo> mPurchases;

    /** Null when the reply has no "purchases" key. */
    public List<InAppBillingManager.PurchaseInfo> getPurchases() {
        return mPurchases;
    }
}
