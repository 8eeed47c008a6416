/*
 * Holds one in-app purchase for JSON transfer, with Gson field names set by SerializedName. A
 * Builder takes the platform and the purchase data, and can add a context, a price and a currency.
 * build then copies these into the object, taking the product id from the purchase data. Equality
 * and hashing depend only on the product id and the context.
 */
package com.dormezo.in_app_billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Purchase implements Serializable {
    private static final long serialVersionUID = -2538701722352988099L;

    @SerializedName("platform_type")
    private final int mPlatformType;
    @SerializedName("platform_data")
    private final PurchaseData mPurchaseData;
    @SerializedName("product_id")
    private String mProductId;
    @SerializedName("purchase_context")
    private final String mDataContext;
    @SerializedName("purchase_price")
    private final float mPrice;
    @SerializedName("purchase_currency")
    private final String mCurrency;

    /**
     * Price, currency and platform are ignored here, and TextUtils.equals treats two null contexts
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Purchase)) {
            return false;
        }

        Purchase other = (Purchase) obj;
        return mProductId.equals(other.mProductId) && TextUtils.equals(mDataContext, other.mDataContext);
    }

    @Override
    public int hashCode() {
        // A null context counts as 0, so the hash is then 31 * 0 + productId.hashCode().
        int result = mDataContext != null ? mDataContext.hashCode() : 0;
        result = 31 * result + mProductId.hashCode();
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////
    ////////////////////////// CONSTRUCTOR & BUILDER ////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    private Purchase(Builder builder) {
        // Both builder arguments are dereferenced here, so build needs a non-null platform type
        // and non-null purchase data.
        mPlatformType = builder.mPlatformType.getPlatformTypeInt();
        mPurchaseData = builder.mPurchaseData;
        mProductId = mPurchaseData.productId;
        mDataContext = builder.mDataContext;
        mPrice = builder.mPrice;
        mCurrency = builder.mCurrency;
    }

    public static class Builder {
        private final InAppBillingManager.PlatformType mPlatformType;
        private final PurchaseData mPurchaseData;
        private String mDataContext;
        private float mPrice;
        private String mCurrency;

        public Builder(InAppBillingManager.PlatformType platformType, PurchaseData purchaseData) {
            mPlatformType = platformType;
            mPurchaseData = purchaseData;
        }

        @NonNull
        public Builder addDataContext(String dataContext) {
            mDataContext = dataContext;
            return this;
        }

        /**
         * Without this call the price stays 0 and the currency stays null.
         */
        @NonNull
        public Builder addPrice(float price, String currency) {
            mPrice = price;
            mCurrency = currency;
            return this;
        }

        public Purchase build() {
            return new Purchase(this);
        }
    }

    public String getDataContext() {
        return mDataContext;
    }

    public String getProductId() {
        return mProductId;
    }

    public PurchaseData getPurchaseData() {
        return mPurchaseData;
    }

    /**
     * The product id feeds equals and hashCode, so changing it while the object is in a hash set
     * or is a map key breaks lookups.
     */
    public void setProductId(String productId) {
        this.mProductId = productId;
    }
}
