package com.dormezo.in_app_billing

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The store's data of one purchased product, sent to the server inside [Purchase]. A purchase
 * granted in the app (ACTIVATION) carries only [productId].
 */
class PurchaseData() : Serializable {
    @SerializedName("orderId")
    @JvmField
    var orderId: String? = null

    @SerializedName("packageName")
    @JvmField
    var packageName: String? = null

    @SerializedName("productId")
    @JvmField
    var productId: String? = null

    @SerializedName("purchaseTime")
    @JvmField
    var purchaseTime: Long = 0

    @SerializedName("purchaseToken")
    @JvmField
    var purchaseToken: String? = null

    /** One product of a Google Play purchase (a purchase may hold several products). */
    constructor(purchase: com.android.billingclient.api.Purchase, productId: String) : this() {
        this.orderId = purchase.orderId
        this.packageName = purchase.packageName
        this.productId = productId
        this.purchaseTime = purchase.purchaseTime
        this.purchaseToken = purchase.purchaseToken
    }

    companion object {
        private const val serialVersionUID = 3916642281702259843L
    }
}
