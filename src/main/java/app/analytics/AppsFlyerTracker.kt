/*
 * Sends AppsFlyer SDK start-up, purchase and registration events, running each SDK call as a task
 * on one single-thread executor. Because that executor runs tasks in submission order, events
 * queued after initialize are logged only after the SDK has been initialised and started. Purchase
 * values are built on the caller's thread, and only the send is queued.
 */
package app.analytics

import android.app.Application
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.collections.toDebugString
import app.config.constants.ConfigKeys
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.dormezo.in_app_billing.ProductPrice
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppsFlyerTracker
{
    private val enabled = true

    // One worker thread keeps init, start and logEvent calls in the order they were submitted.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private fun sendPurchaseEvent(context: Application, eventValues: HashMap<String, String>)
    {
        AppsFlyerLib.getInstance()
            .logEvent(context, AFInAppEventType.PURCHASE, eventValues as Map<String, Any>)
    }

    private fun sendRegistrationEvent(context: Application)
    {
        AppsFlyerLib.getInstance()
            .logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, emptyMap())
    }

    private fun initSdk(context: Application)
    {
        val appsFlyerLib = AppsFlyerLib.getInstance()

        val afDevKey: String = ConfigKeys.appsFlyerDevKey

        // The SDK must be initialised with the dev key before start is called on the next line.
        appsFlyerLib.init(afDevKey, null, context)
        appsFlyerLib.start(context)
    }

    @WorkerThread
    fun initialize(context: Application)
    {
        if (!enabled)
            return
        executor.submit { initSdk(context) }
    }

    @AnyThread
    fun trackPurchase(context: Application, purchase: Purchase, productIdToProductDetailsMap: Map<String, ProductDetails>)
    {
        if (!enabled)
            return

        val eventValues: HashMap<String, String> = HashMap(3)

        // A purchase with a null order ID throws here on the caller's thread, before anything is
        // queued.
        val orderId: String = purchase.orderId!!
        eventValues[AFInAppEventParameterName.ORDER_ID] = orderId

        val productIds: List<String> = purchase.products
        eventValues[AFInAppEventParameterName.CONTENT_LIST] = productIds.toDebugString()

        val productPrices: MutableList<String> = mutableListOf()
        // Prices are added in the same order as purchase.products, so the price list lines up with
        // CONTENT_LIST.
        for (productId: String in purchase.products)
        {
            val productDetails: ProductDetails? = productIdToProductDetailsMap[productId]
            val productPrice: ProductPrice? = ProductPrice.getProductPrice(productDetails)
            // A product with no details or no price adds an empty string to keep that alignment;
            // products [a, b] with only a priced give prices ["price of a", ""].
            val price: String = productPrice?.formattedPrice ?: ""
            productPrices.add(price)
        }
        eventValues[AFInAppEventParameterName.PRICE] = productPrices.toDebugString()

        executor.submit { sendPurchaseEvent(context = context, eventValues = eventValues) }
    }

    @AnyThread
    fun trackRegistration(context: Application)
    {
        if (enabled)
        {
            executor.submit { sendRegistrationEvent(context) }
        }
    }
}
