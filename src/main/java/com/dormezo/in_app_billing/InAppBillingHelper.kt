/*
 * Keeps a single Play Billing client for the app and turns its asynchronous callbacks into
 * LiveData states that screens can observe. After init creates the client and connects, a
 * successful setup queries the details of every subscription product. A successful details query
 * then queries the user's subscription purchases, which are consumed or acknowledged and finally
 * reported to InAppBillingManager. Two private sources, product details and purchases, are merged
 * into the public liveData, while purchasingLiveData follows one purchase flow started by
 * performPurchase. Billing callbacks may arrive on any thread, so each one goes through
 * runOnMainThread before setting a LiveData value directly, and init must run before any member
 * that reaches the billing client.
 */
package com.dormezo.in_app_billing

import app.analytics.AppsFlyerTracker
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.collections.putIfAbsentCompat
import app.report.CrashReporter
import app.util.runOnMainThread
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dormezo.ab_testing.dormezo_server.ExperimentalConfigs
import com.dormezo.caller_id.events.PremiumEvent
import com.dormezo.infra.DataState
import com.dormezo.utils.analytics.AnalyticsService

object InAppBillingHelper : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Set once by init; reading it before that throws UninitializedPropertyAccessException, which
     * is why init must come first.
     */
    private lateinit var appContext: Application
    /**
     * Also set only by init; every query, consume, acknowledge and launch call goes through this
     * client.
     */
    private lateinit var playStoreBillingClient: BillingClient

    /**
     * availablePurchases looks up this product's Play details by its id and exposes them as
     * unlimitedPremiumPlanGoogleProduct.
     */
    private val unlimitedPremiumPlanProduct = InAppBillingManager.Product.SUBSCRIPTION_ANNUAL_30_DOLLARS__UNLIMITED_PLAN
    /**
     * Combined state for observers, recomputed by updateLiveDataState whenever either private
     * source changes; init, connectToPlayBillingService and onBillingSetupFinished also write it
     * directly for states those sources do not cover.
     */
    val liveData = MediatorLiveData<BillingState>()
    /**
     * Product details keyed by product id; once Success, later loads and failures keep the old map
     * instead of replacing it.
     */
    private val productDetailsLiveData = MutableLiveData<DataState<Map<String, ProductDetails>>>()
    /**
     * Outcome of the flow started by performPurchase, later set by onPurchasesUpdated and, for new
     * purchases, by each acknowledgement callback.
     */
    val purchasingLiveData = MutableLiveData<PurchasingState>()
    /**
     * Null until the first purchase query or acknowledgement starts; Loaded splits the Play
     * purchases into pending, errors and approved lists.
     */
    private val queryPurchasesLiveData = MutableLiveData<QueryPurchasesState>()
    /**
     * Ids of every SUBSCRIPTION-type product, used both as the id list of the details query and to
     * decide which purchases are acknowledged rather than consumed.
     */
    private val subscriptionsProductIdsSet = InAppBillingManager.Product.entries.asSequence()
        .filter { it.productType == InAppBillingManager.ProductType.SUBSCRIPTION }
        .map { it.productId }
        .toHashSet()

    /**
     * Must stay below the fields it reads, since Kotlin runs property initializers and init blocks
     * in source order.
     */
    init {
        liveData.addSource(productDetailsLiveData) { updateLiveDataState() }
        liveData.addSource(queryPurchasesLiveData) { updateLiveDataState() }
    }

    //region internal methods
    private fun updateLiveDataState() {
        // Product details are checked first: purchases are only looked at once the details have
        // loaded successfully.
        val productDetailsState = productDetailsLiveData.value

        // A null details value matches no branch, so liveData keeps whatever init or the
        // connection code last put there.
        when {
            productDetailsState is DataState.Error -> liveData.value = BillingState.ErrorGettingProducts
            productDetailsState is DataState.Loading -> liveData.value = BillingState.LoadingProducts
            productDetailsState is DataState.Success -> {
                val productDetailsData = productDetailsState.data
                val queryPurchasesState = queryPurchasesLiveData.value

                when {
                    // Example: details Success plus purchases Loaded(pending=[], errors=[],
                    // approved=[A]) gives BillingState.Loaded carrying both; this is the only
                    // place a Loaded state is produced.
                    queryPurchasesState is QueryPurchasesState.Loaded -> {
                        liveData.value = BillingState.Loaded(productDetailsData, queryPurchasesState)
                    }
                    queryPurchasesState == QueryPurchasesState.Loading -> liveData.value = BillingState.LoadingPurchases
                    // Details are loaded, but no purchase query or acknowledgement has started
                    // yet.
                    queryPurchasesState == null -> liveData.value = BillingState.SuccessLoadingProducts
                }
            }
        }
    }

    /**
     * Handle a consumable product purchase: consume each purchase in the Play Store and report the consumed ones.
     */
    @UiThread
    private fun handleConsumablePurchasesAsync(consumables: Collection<Purchase>, isNewPurchase: Boolean = false) {
        //foreach consumable product, send it to play store
        if (consumables.isEmpty()) {
            return
        }

        CrashReporter.logMessage("InAppBillingHelper got consumables for IAP, but we do not actually handle these anymore...")

        // itemsHandled counts returned callbacks, successful or not, so the report fires only
        // after the last consumeAsync answer; both values are captured by every callback and
        // changed only inside runOnMainThread.
        var itemsHandled = 0
        val purchasesToReport = arrayListOf<Purchase>()

        consumables.forEach { nonConsumablePurchase ->
            val productPurchasedToken = nonConsumablePurchase.purchaseToken
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(productPurchasedToken)
                .build()

            // Callback for one purchase. Example: three consumables where the second fails report
            // the first and third once all three answers have arrived.
            val acknowledgeConsumePurchase = { billingResult: BillingResult, _: String ->
                runOnMainThread {
                    itemsHandled++
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchasesToReport.add(nonConsumablePurchase)
                    }

                    // If every consume failed, nothing is reported.
                    if (itemsHandled == consumables.size && purchasesToReport.isNotEmpty()) {
                        reportPurchasesSucceeded(purchasesToReport, isNewPurchase)
                    }
                }
            }

            playStoreBillingClient.consumeAsync(consumeParams, acknowledgeConsumePurchase)
        }
    }

    /**
     * Handle a non-consumable product purchase: acknowledge each purchase in the Play Store, update the purchases state
     * and report the acknowledged ones.
     */
    @UiThread
    private fun handleNonConsumablePurchasesAsync(nonConsumables: List<Purchase>, isNewPurchase: Boolean = false) {
        //foreach non-consumable product, acknowledge it in the play store

        if (queryPurchasesLiveData.value == null) {
            // Gives observers a Loading purchases state when acknowledgement starts before any
            // query; coming from processPurchases, the value is already Loaded.
            queryPurchasesLiveData.value = QueryPurchasesState.Loading
        }

        // Same counting scheme as the consumable path: the report waits until the last
        // acknowledgement callback has returned.
        var itemsHandled = 0
        val purchasesToReport = arrayListOf<Purchase>()

        nonConsumables.forEach { nonConsumablePurchase ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(nonConsumablePurchase.purchaseToken)
                .build()
            // Each callback rebuilds a new Loaded state from the latest value rather than mutating
            // the lists, so observers always receive a fresh object.
            val ackPurchaseResponseListener = { billingResult: BillingResult ->
                runOnMainThread {
                    itemsHandled++

                    val oldState = queryPurchasesLiveData.value as? QueryPurchasesState.Loaded
                    // On OK the purchase leaves pending and errors and is appended to approved.
                    // Example: pending [A, B], approved [] and A acknowledged gives pending [B],
                    // errors [], approved [A].
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchasesToReport.add(nonConsumablePurchase)

                        val newPending = oldState?.pending?.asSequence()?.filterNot { it == nonConsumablePurchase }?.toList().orEmpty()
                        val newErrors = oldState?.errors?.asSequence()?.filterNot { it == nonConsumablePurchase }?.toList().orEmpty()
                        // If no Loaded state exists yet, approved starts as just this purchase.
                        val newSucceeded = oldState?.approved?.toMutableList()?.let { it += nonConsumablePurchase; return@let it }
                            ?: listOf(nonConsumablePurchase)

                        queryPurchasesLiveData.value = QueryPurchasesState.Loaded(newPending, newErrors, newSucceeded)
                        if (isNewPurchase) {
                            // For a new purchase every callback overwrites purchasingLiveData, so
                            // with several purchases the last answer to arrive decides the final
                            // state.
                            purchasingLiveData.value = PurchasingState.SucceededPurchasingProduct(successfulPurchases = newSucceeded)
                        }
                    } else {
                        // On failure the purchase leaves pending and approved and is appended to
                        // errors.
                        val newPending = oldState?.pending?.asSequence()?.filterNot { it == nonConsumablePurchase }?.toList().orEmpty()
                        val newErrors = oldState?.errors?.toMutableList()?.let { it += nonConsumablePurchase; return@let it }
                            ?: listOf(nonConsumablePurchase)
                        val newSucceeded = oldState?.approved?.asSequence()?.filterNot { it == nonConsumablePurchase }?.toList().orEmpty()

                        queryPurchasesLiveData.value = QueryPurchasesState.Loaded(newPending, newErrors, newSucceeded)
                        if (isNewPurchase) {
                            // The error state carries the whole batch, not only the purchase that
                            // failed.
                            purchasingLiveData.value = PurchasingState.ErrorPurchasingProduct(nonConsumables, billingResult)
                        }
                    }

                    // Only acknowledged purchases are reported; if every acknowledgement failed,
                    // nothing is.
                    if (itemsHandled == nonConsumables.size && purchasesToReport.isNotEmpty()) {
                        reportPurchasesSucceeded(purchasesToReport, isNewPurchase)
                    }
                }
            }

            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener)
        }
    }
    //endregion

    //region billing client listeners implementation
    /**
     * Listener of [BillingClient]. Called to notify that connection to Play Store's service was disconnected.
     */
    @AnyThread
    override fun onBillingServiceDisconnected() {
        //try to reconnect automatically after delay
        Handler(Looper.getMainLooper()).postDelayed({ connectToPlayBillingService() }, 1000)
    }

    /**
     * Listener of [BillingClient]. Called once the client has connected or an error has occurred on connection.
     * On success, the subscription products are queried (and after that the user's purchases).
     *
     * @param billingResult [BillingResult] to describe the result of the request.
     */
    @AnyThread
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The branches set LiveData values directly, so the result is handled on the main thread.
        runOnMainThread {
            // Codes other than OK and BILLING_UNAVAILABLE leave liveData unchanged.
            when (billingResult.responseCode) {
                // Success starts the chain: the details query, whose OK callback then queries
                // purchases.
                BillingClient.BillingResponseCode.OK -> {
                    //get available subscription products and after that get user purchases
                    queryProductDetailsAsync(BillingClient.ProductType.SUBS, subscriptionsProductIdsSet.toList())
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    liveData.value = BillingState.ErrorBillingUnavailable
                }
            }
        }
    }

    /**
     * Listener of [BillingClient]. Notified when the purchases list was updated or a product is
     * purchased, or on [BillingResult.getResponseCode] errors while initializing purchase flow.
     *
     * @param billingResult `BillingResult` describes the status of the operation.
     * @param purchases the updated purchases, if any
     */
    @AnyThread
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        //check for successful user's purchases
        runOnMainThread {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK result without a purchase list does nothing.
                    if (purchases != null) {
                        // true marks these as new purchases, which lets the handlers update
                        // purchasingLiveData and send purchase tracking.
                        processPurchases(purchases, true)
                    }
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    //the user tries to buy again a purchase he already owns,
                    // so query the google play purchases again.
                    queryPurchasesAsync()
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    //try to reconnect automatically after delay
                    Handler(Looper.getMainLooper()).postDelayed({ connectToPlayBillingService() }, 1000)
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // Keeps whatever purchases the callback passed, which may be null.
                    purchasingLiveData.value = PurchasingState.ErrorPurchasingUserCancelled(purchases)
                }
                else -> {
                    purchasingLiveData.value = PurchasingState.ErrorPurchasingProduct(purchases, billingResult)
                }
            }
        }
    }
    //endregion

    //region internal methods
    /**
     * Keep the purchased purchases and handle them as consumables or subscriptions.
     *
     * @param purchasesResult List of purchases
     */
    @UiThread
    private fun processPurchases(purchasesResult: Collection<Purchase>, isNewPurchase: Boolean) {
        // An empty result still publishes an empty Loaded state, so observers leave the loading
        // state; nothing is consumed or acknowledged.
        val purchasesList = if (purchasesResult.isEmpty()) {
            queryPurchasesLiveData.value = QueryPurchasesState.Loaded(emptyList(), emptyList(), emptyList())
            return
        } else {
            // Only PURCHASED purchases go on; those in any other state are dropped and appear in
            // none of the lists.
            purchasesResult.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        }
        // All kept purchases start as pending; the acknowledgement callbacks then move each one to
        // approved or errors.
        queryPurchasesLiveData.value = QueryPurchasesState.Loaded(purchasesList, emptyList(), emptyList())

        // A purchase counts as a subscription only if every one of its product ids is a
        // subscription id; for example, a purchase with ids [sub, other] takes the consumables
        // path.
        val (subscriptionsPurchases, consumablesPurchases) = purchasesList.partition { purchase ->
            val purchaseProductsIds = purchase.products
            subscriptionsProductIdsSet.containsAll(purchaseProductsIds)
        }

        //handle consumable purchases
        handleConsumablePurchasesAsync(consumablesPurchases, isNewPurchase)

        //handle subscriptions purchases
        handleNonConsumablePurchasesAsync(subscriptionsPurchases, isNewPurchase)
    }

    /**
     * Queries Play for the given product ids of one type; on OK it stores the details and chains
     * into the purchase query.
     */
    @UiThread
    private fun queryProductDetailsAsync(productType: String, productIdsList: List<String>) {
        val previousValue = productDetailsLiveData.value
        // A refresh keeps an earlier Success visible instead of going back to Loading.
        if (previousValue !is DataState.Success) {
            productDetailsLiveData.value = DataState.Loading()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productIdsList.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            })
            .build()

        playStoreBillingClient.queryProductDetailsAsync(
            params,
            ProductDetailsResponseListener { billingResult, products ->
                runOnMainThread {
                    when (val responseCode = billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            // Keyed by product id; if two details shared an id, associateBy keeps
                            // the later one.
                            val productsMap = products.associateBy { it.productId }
                            productDetailsLiveData.value = DataState.Success(productsMap)
                            // Purchases are queried only after details succeed, because
                            // updateLiveDataState and reportPurchasesSucceeded both need the
                            // details map.
                            queryPurchasesAsync()
                        }
                        // A failure only becomes Error when there is no earlier successful map to
                        // keep.
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                            if (productDetailsLiveData.value !is DataState.Success) {
                                productDetailsLiveData.value = DataState.Error()
                            }
                        }
                        else -> {
                            // Other codes are first sent to analytics with the code and debug
                            // message, then the same Error rule applies.
                            AnalyticsService.trackException("InAppBillingLoader - getProductsFromGooglePlay", null)
                            val message = "responseCode:${responseCode} debugMessage:${billingResult.debugMessage}"
                            AnalyticsService.trackPurchaseTrackingEvent(AnalyticsService.PurchaseTrackingErrorEvent.UNABLE_TO_FETCH_PRODUCTS_FROM_GOOGLE_PLAY_IN_LOADER, message)
                            if (productDetailsLiveData.value !is DataState.Success) {
                                productDetailsLiveData.value = DataState.Error()
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches the user's subscription purchases and passes them to processPurchases as not new, so
     * no tracking and no purchasingLiveData change follow.
     */
    @UiThread
    private fun queryPurchasesAsync() {
        // A re-query keeps an existing Loaded state visible instead of going back to Loading.
        if (queryPurchasesLiveData.value !is QueryPurchasesState.Loaded) {
            queryPurchasesLiveData.value = QueryPurchasesState.Loading
        }

        val subscriptionQueryParam = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        // The billing result is ignored; whatever list comes back, including an empty one, is
        // processed.
        playStoreBillingClient.queryPurchasesAsync(subscriptionQueryParam) { _, subscriptionsList ->
            runOnMainThread {
                processPurchases(subscriptionsList, false)
            }
        }
    }

    /**
     * Commits handled purchases to InAppBillingManager and signals a premium change; without
     * loaded product details it returns before doing either.
     */
    @UiThread
    private fun reportPurchasesSucceeded(purchases: Collection<Purchase>, isNewPurchase: Boolean) {
        //extract all products
        val productDetails = (productDetailsLiveData.value as? DataState.Success)?.data ?: return

        //convert purchases to dormezo's Purchase instances and commit them
        val purchasesMap = hashMapOf<String, Purchase>()
        // Deduplicates by order id, keeping the first purchase for each id; every purchase must
        // carry an order id, since a null one makes !! throw.
        purchases.forEach {
            purchasesMap.putIfAbsentCompat(it.orderId!!, it)
        }

        val dormezoPurchases = arrayListOf<com.dormezo.in_app_billing.Purchase>()

        // Each distinct order is tracked once, and only when it is a new purchase, then converted
        // into one app purchase per recognized product id.
        purchasesMap.values.forEach { purchase ->
            //track the new purchase
            if (isNewPurchase) {
                AppsFlyerTracker.trackPurchase(appContext, purchase, productDetails)
            }

            //for each product id in the purchase, create a dormezo's Purchase instance.
            dormezoPurchases += convertGooglePurchaseToDormeZoPurchase(purchase, productDetails)
        }

        //add the concatenated list of purchases
        InAppBillingManager.addPurchases(appContext, dormezoPurchases)

        //notify about premium change
        PremiumEvent(true, false).dispatch()
    }
    //endregion

    @UiThread
    fun connectToPlayBillingService(forceReloading: Boolean = false) {
        // When the client is already ready, the current liveData state decides whether to
        // reconnect; when it is not ready, a connection is always started.
        if (playStoreBillingClient.isReady) {
            val liveDataValue = liveData.value
            when {
                // Error states fall through to a new connection attempt.
                liveDataValue == BillingState.ErrorBillingUnavailable ||
                        liveDataValue == BillingState.ErrorConnecting ||
                        liveDataValue == BillingState.ErrorGettingProducts -> {
                    //continue
                }
                // Loading, initializing or unset states are treated as a load already in progress,
                // so the call is dropped.
                liveDataValue == BillingState.SuccessLoadingProducts ||
                        liveDataValue == BillingState.LoadingPurchases ||
                        liveDataValue == BillingState.LoadingProducts ||
                        liveDataValue == BillingState.Initializing ||
                        liveDataValue == null -> {
                    //ignore request
                    return
                }
                // connectToPlayBillingService(true) in the Loaded state restarts the connection,
                // which reruns the details and purchases chain through onBillingSetupFinished; the
                // default false does nothing.
                liveDataValue is BillingState.Loaded -> {
                    if (!forceReloading) {
                        //ignore request
                        return
                    }
                }
            }
        }

        // startConnection reports its result to onBillingSetupFinished; only an exception thrown
        // by the call itself becomes ErrorConnecting here.
        runCatching { playStoreBillingClient.startConnection(this) }
            .onFailure { liveData.value = BillingState.ErrorConnecting }
    }

    /**
     * Builds one app Purchase for each product id of the Play purchase that getProductById
     * recognizes; unknown ids are skipped, so the list can be empty.
     */
    fun convertGooglePurchaseToDormeZoPurchase(purchase: Purchase, productIdToProductDetailsMap: Map<String, ProductDetails>?): List<com.dormezo.in_app_billing.Purchase> {
        // Sized for the common single-product purchase; it grows when there are more.
        val dormezoPurchases = ArrayList<com.dormezo.in_app_billing.Purchase>(1)
        val productsSubscriptionsList = purchase.products
        productsSubscriptionsList.forEach { productId ->
            InAppBillingManager.Product.getProductById(productId) ?: return@forEach
            //create the androidPurchaseData information of the purchase
            val purchaseData = PurchaseData(purchase, productId)

            //create the dormezo's Purchase builder for the dormezoPurchases list.
            val dormezoPurchaseBuilder = com.dormezo.in_app_billing.Purchase.Builder(InAppBillingManager.PlatformType.GOOGLE_PLAY, purchaseData)

            //add price to purchase builder
            val productDetails = productIdToProductDetailsMap?.get(productId)
            // A price is attached only when details exist for this id and yield a price; micros
            // are divided by one million, so 29990000 micros becomes 29.99 in the given currency.
            ProductPrice.getProductPrice(productDetails)?.let { price ->
                dormezoPurchaseBuilder.addPrice(
                    price.priceAmountMicros / 1000000f,
                    price.priceCurrencyCode
                )
            }

            //create purchase
            val dormezoPurchase = dormezoPurchaseBuilder.build()
            dormezoPurchases.add(dormezoPurchase)
        }

        return dormezoPurchases
    }

    /**
     * Null until details have loaded, and null when no product matches the experiment's
     * subscription id.
     */
    @get:UiThread
    val availablePurchases: AvailablePurchases? get() {
        val premiumSubscription = ExperimentalConfigs.inAppBillingPremiumSubscription
        val successData = (productDetailsLiveData.value as? DataState.Success)?.data ?: return null
        // The chosen product must be a SUBSCRIPTION entry with non-null productDetails, whose id
        // equals ExperimentalConfigs.inAppBillingPremiumSubscription and for which Play returned
        // details.
        val premiumProduct = InAppBillingManager.Product.entries.find { it.productType == InAppBillingManager.ProductType.SUBSCRIPTION && it.productDetails != null && it.productId == premiumSubscription && successData.containsKey(it.productId) }
        val premiumGoogleProduct = successData[premiumProduct?.productId]
        // The unlimited plan's details are optional; their absence does not make the result null.
        val unlimitedGoogleProduct = successData[unlimitedPremiumPlanProduct.productId]
        return AvailablePurchases(premiumSubscriptionProduct = premiumProduct ?: return null, premiumSubscriptionGoogleProduct = premiumGoogleProduct, unlimitedPremiumPlanGoogleProduct = unlimitedGoogleProduct)
    }

    /**
     * The purchases state only once it is Loaded; null while loading or before any query.
     */
    @get:UiThread
    val userPurchasesHistory: QueryPurchasesState.Loaded? get() {
        return queryPurchasesLiveData.value as? QueryPurchasesState.Loaded
    }

    //region public methods
    /**
     * Initialize the billing client and start connecting to it.
     *
     * This method may be called more than once in the lifetime of the app. Only the first call creates the BillingClient.
     */
    @UiThread
    fun init(context: Application) {
        // Only the first call sets anything up; later calls, even with another Application, change
        // nothing and do not reconnect.
        if (!this::appContext.isInitialized) {
            //start live data loading
            liveData.value = BillingState.Initializing

            //init billing client
            appContext = context
            // Passing this object as listener routes every purchase update to onPurchasesUpdated.
            playStoreBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()

            // Runs right after creation, when the client is not yet ready, so a connection is
            // always started.
            connectToPlayBillingService()
        }
    }

    /**
     * Starts the Play purchase screen for a product whose details are already loaded, returning
     * false when they are not; true means the flow launched or the item is already owned, and the
     * final result arrives later through onPurchasesUpdated.
     */
    @UiThread
    fun performPurchase(activity: Activity, productId: String, oldPurchaseToken: String? = null, selectedOfferIndex: Int = 0): Boolean {
        //get product details from live data
        val productDetails = (productDetailsLiveData.value as? DataState.Success)?.data?.get(productId) ?: return false

        // Get the offerToken of the selected offer
        val offerToken = productDetails.subscriptionOfferDetails?.getOrNull(selectedOfferIndex)?.offerToken ?: ""

        // The offer is picked by selectedOfferIndex, so index 1 picks the subscription's second
        // offer; an out-of-range index or a product without offers uses the fallback token above.
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
        // A non-null old token turns the flow into a change of an existing subscription.
        oldPurchaseToken?.let {
            val billingFlowParamsUpdatePurchaseParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(it).build()
            billingFlowParamsBuilder.setSubscriptionUpdateParams(billingFlowParamsUpdatePurchaseParamsBuilder)
        }

        val billingFlowParams = billingFlowParamsBuilder.build()

        // Observers see Purchasing until onPurchasesUpdated or an acknowledgement callback posts a
        // result.
        purchasingLiveData.value = PurchasingState.Purchasing(productId)
        val billingResult = playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)

        val responseCode = billingResult.responseCode
        // ITEM_ALREADY_OWNED counts as a successful launch here; onPurchasesUpdated handles that
        // code by querying the purchases again.
        return responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
    }
    //endregion

    class AvailablePurchases(val premiumSubscriptionProduct: InAppBillingManager.Product, val premiumSubscriptionGoogleProduct: ProductDetails?, val unlimitedPremiumPlanGoogleProduct: ProductDetails?)

    /**
     * States of the combined liveData; each object is a singleton, so connectToPlayBillingService
     * can compare them with ==.
     */
    sealed class BillingState {
        data object LoadingProducts : BillingState()
        data object LoadingPurchases : BillingState()
        data object Initializing : BillingState()
        data object SuccessLoadingProducts : BillingState() //iap products were loaded from Google play but user purchases were not queried yet
        data object ErrorBillingUnavailable : BillingState()
        data object ErrorGettingProducts : BillingState()
        data object ErrorConnecting : BillingState()
        /**
         * The only state that carries data: product details together with purchases already split
         * into pending, errors and approved.
         */
        class Loaded(val productIdToProductDetailsMap: Map<String, ProductDetails>, val queryPurchasesState: QueryPurchasesState.Loaded) : BillingState()
    }

    /**
     * Steps of one purchase flow; each state is a new instance, so observers receive every change
     * even when the content is the same.
     */
    sealed class PurchasingState {
        class Purchasing(val productId: String) : PurchasingState()
        class SucceededPurchasingProduct(val successfulPurchases: List<Purchase>) : PurchasingState()
        /**
         * Holds whatever list the cancel callback carried, which may be null.
         */
        class ErrorPurchasingUserCancelled(val purchases: List<Purchase>?) : PurchasingState()
        /**
         * billingResult holds the response code and debug message of the step that failed, either
         * the purchase flow or an acknowledgement.
         */
        class ErrorPurchasingProduct(val purchases: List<Purchase>?, val billingResult: BillingResult) : PurchasingState()
    }

    /**
     * Status of the purchase query; a null field value means no query or processing has started.
     */
    sealed class QueryPurchasesState {
        data object Loading : QueryPurchasesState()
        /**
         * All PURCHASED purchases start in pending, and each acknowledgement moves its purchase
         * into approved or errors.
         */
        class Loaded(val pending: List<Purchase>, val errors: List<Purchase>, val approved: List<Purchase>) : QueryPurchasesState()
    }
}
