/*
 * Gson fills the order id, product id and is_valid flag from one JSON object; it does not extend
 * BaseDCResponse, so it has no error code of its own.
 */
package com.dormezo.web_services.smartcloud.billing.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The server's verdict on one reported purchase. */
public class ServerPurchaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("order_id")
    private String mOrderId;

    @SerializedName("product_id")
    private String mProductId;

    @SerializedName("is_valid")
    private boolean mIsValid;

    public String getOrderId() {
        return mOrderId;
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * False when is_valid is absent.
     */
    public boolean isValid() {
        return mIsValid;
    }
}
