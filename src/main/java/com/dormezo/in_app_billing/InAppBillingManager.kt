/*
 * Keeps a JSON list of PurchaseInfo records in private shared preferences, cached in memory, and
 * answers purchase queries from it. addPurchases records new purchases and schedules a report to
 * the server. onRetrievePurchasesFromServer merges the server's list into the records, and
 * restorePurchasesFromGooglePlay reconciles them with what Google Play lists. The Google Play
 * paths block a worker thread on a latch while the billing helper loads on the main thread. Each
 * writer locks the object across load, change and save, so concurrent merges cannot drop each
 * other's entries.
 */
package com.dormezo.in_app_billing

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.Observer
import com.dormezo.caller_id.events.PremiumEvent
import com.dormezo.in_app_billing.InAppBillingHelper.BillingState
import com.dormezo.job_task.GetPurchasesFromServerTask
import com.dormezo.job_task.ReportPurchaseTask
import com.dormezo.syncmeapp.App
import com.dormezo.web_services.smartcloud.billing.response.DCGetPurchasesResponse
import com.dormezo.web_services.smartcloud.billing.response.DCReportPurchaseResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The user's purchases as recorded on this device: bought on Google Play, granted in the app, or
 * listed by the server. Nothing counts as purchased unless it is recorded here.
 */
object InAppBillingManager {
    /**
     * Upper bound on the latch wait in awaitGooglePlay; after 30 seconds it returns whatever
     * result it has, which is null if no Loaded state came.
     */
    private const val GOOGLE_PLAY_TIMEOUT_SECONDS = 30L

    /** Titles and descriptions of the store's products, by product id, once fetched. */
    private val productTexts = HashMap<String, Pair<String, String>>()

    /**
     * PurchaseInfo stores the integer, not the enum constant, so comparisons such as the one in
     * restorePurchasesFromGooglePlay use GOOGLE_PLAY's value 1.
     */
    enum class PlatformType(val platformTypeInt: Int) {
        GOOGLE_PLAY(1), ACTIVATION(2)
    }

    enum class ProductType {
        SUBSCRIPTION, GIFT
    }

    /**
     * Every query compares records by productId string, so it must equal the id stored in
     * PurchaseInfo. Only subscriptions carry SubscriptionDetails; gifts leave it null.
     */
    enum class Product(val productId: String, val productType: ProductType, val productDetails: SubscriptionDetails? = null) {
        SUBSCRIPTION_ANNUAL_10_DOLLARS("subscription_annual_10_dollars", ProductType.SUBSCRIPTION, SubscriptionDetails.ANNUALLY),
        SUBSCRIPTION_ANNUAL_30_DOLLARS__UNLIMITED_PLAN("subscription_annual_30_dollars_unlimited_plan", ProductType.SUBSCRIPTION, SubscriptionDetails.ANNUALLY),
        TEST_SUBSCRIPTION("test_subscription", ProductType.SUBSCRIPTION, SubscriptionDetails.ANNUALLY),
        TEST_UNLIMITED_PLAN_SUBSCRIPTION("test_unlimited_plan_subscription", ProductType.SUBSCRIPTION, SubscriptionDetails.ANNUALLY),
        FREE_WEEK_GIFT("free_week_gift", ProductType.GIFT),
        FREE_MONTH_GIFT("free_month_gift", ProductType.GIFT),
        FREE_GIFT("free_gift", ProductType.GIFT),
        GIFT_NO_ADS("gift_no_ads", ProductType.GIFT),
        GIFT_AUTOMATIC_BACKUP("gift_automatic_backup", ProductType.GIFT),
        GIFT_MERGE_DUPLICATES("gift_merge_duplicates", ProductType.GIFT),
        GIFT_FULL_SCREEN_THEME("gift_full_screen_theme", ProductType.GIFT);

        enum class SubscriptionDetails {
            WEEKLY, MONTHLY, ANNUALLY
        }

        companion object {
            /**
             * Linear search over the entries; an unknown or null id gives null.
             */
            @JvmStatic
            fun getProductById(productId: String?): Product? = entries.find { it.productId == productId }

            /**
             * Keeps declaration order, so GIFT yields the seven gift products from FREE_WEEK_GIFT
             * to GIFT_FULL_SCREEN_THEME.
             */
            @JvmStatic
            fun getAllProductsByType(productType: ProductType): List<Product> = entries.filter { it.productType == productType }
        }
    }

    /** One recorded purchase; the server sends its purchases in this form. */
    class PurchaseInfo(
            @SerializedName("product_id") val productId: String = "",
            @SerializedName("order_id") val orderId: String? = null,
            @SerializedName("title") var title: String? = null,
            @SerializedName("description") var description: String? = null,
            @SerializedName("purchase_time") val purchasedTime: Long = 0,
            /** 0 when the purchase has no known end. */
            @SerializedName("expiration_time") var expirationTime: Long = 0,
            @SerializedName("status") var status: Status? = Status.VALID,
            @SerializedName("platform_type") val platformType: Int = 0
    ) {
        /**
         * Gson maps the lowercase strings to these constants. A string it does not recognise
         * becomes a null status, which isActive treats as inactive.
         */
        enum class Status {
            @SerializedName("valid") VALID,
            @SerializedName("expired") EXPIRED,
            @SerializedName("refund") REFUND
        }

        /**
         * Active means VALID and either no end (0 or negative) or an end still in the future. With
         * now at 2000, an expirationTime of 1000 is inactive, while 0 stays active.
         */
        val isActive: Boolean
            get() = status == Status.VALID && (expirationTime <= 0 || expirationTime > System.currentTimeMillis())

        /**
         * A record's identity is its product plus its order id. Two records of one product with
         * null order ids therefore match, and one replaces the other.
         */
        fun isSamePurchase(other: PurchaseInfo) = productId == other.productId && orderId == other.orderId
    }

    /** Keeps the recorded purchases in their own shared preferences. */
    object PurchasesLocalHandler {
        private const val PREFS_NAME = "in_app_billing_purchases"
        private const val KEY_PURCHASES = "purchases"
        private val gson = Gson()
        /**
         * Null until the first load; from then on load serves this list and never rereads the
         * preferences.
         */
        private var cache: MutableList<PurchaseInfo>? = null

        fun getSharedPreferences(context: Context): SharedPreferences =
                context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** A copy; change it and hand it to [save]. */
        @Synchronized
        fun load(context: Context): MutableList<PurchaseInfo> {
            // On first use, the stored JSON is parsed. A missing key, a JSON null or an unparsable
            // value all yield an empty list, which is cached, so the records read as empty until a
            // later save overwrites the preferences.
            val loaded = cache ?: run {
                val json = getSharedPreferences(context).getString(KEY_PURCHASES, null)
                val list: MutableList<PurchaseInfo>? = json?.let {
                    runCatching { gson.fromJson<MutableList<PurchaseInfo>>(it, object : TypeToken<MutableList<PurchaseInfo>>() {}.type) }.getOrNull()
                }
                (list ?: arrayListOf()).also { cache = it }
            }
            // The list is a fresh copy, but the PurchaseInfo objects in it are the cached ones, so
            // setting a field on one changes the cache even before save.
            return ArrayList(loaded)
        }

        @Synchronized
        fun save(context: Context, purchases: List<PurchaseInfo>) {
            // Caches a copy, so later edits to the caller's list do not reach the cache. apply()
            // writes in the background, but load reads the cache and sees the new list at once.
            cache = ArrayList(purchases)
            getSharedPreferences(context).edit().putString(KEY_PURCHASES, gson.toJson(purchases)).apply()
        }

        @Synchronized
        fun clear(context: Context) {
            // Sets the cache to an empty list rather than null, so later loads return nothing
            // without rereading the preferences.
            cache = arrayListOf()
            getSharedPreferences(context).edit().clear().apply()
        }
    }

    //region queries
    @AnyThread
    fun isAnyProductPurchased(context: Context, products: Collection<Product>): Boolean {
        // The ids go into a set so each record is checked in constant time. An empty products
        // collection always gives false.
        val productIds = products.mapTo(HashSet()) { it.productId }
        return PurchasesLocalHandler.load(context).any { it.isActive && it.productId in productIds }
    }

    /** Also counts purchases that have since expired or were refunded. */
    @AnyThread
    fun isEverProductPurchased(context: Context, products: Collection<Product>): Boolean {
        val productIds = products.mapTo(HashSet()) { it.productId }
        return PurchasesLocalHandler.load(context).any { it.productId in productIds }
    }

    /**
     * distinct() keeps one id when a product has several active records, for example two active
     * orders of the same subscription.
     */
    @AnyThread
    fun getAllNonExpiredPurchasesProductIds(context: Context): List<String> =
            PurchasesLocalHandler.load(context).asSequence().filter { it.isActive }.map { it.productId }.distinct().toList()

    /** Newest first; a missing title or description is taken from the store's product, if fetched. */
    @AnyThread
    fun getAllPurchasesHistory(context: Context): List<PurchaseInfo> {
        val purchases = PurchasesLocalHandler.load(context)
        // Locks productTexts because fetchTitles may be filling it on another thread. The texts
        // are written into the cached record objects, so the next save of the list stores them
        // too.
        synchronized(productTexts) {
            purchases.forEach { purchase ->
                val texts = productTexts[purchase.productId] ?: return@forEach
                if (purchase.title.isNullOrEmpty()) purchase.title = texts.first
                if (purchase.description.isNullOrEmpty()) purchase.description = texts.second
            }
        }
        // Records with equal purchase times keep their stored order, since the sort is stable.
        return purchases.sortedByDescending { it.purchasedTime }
    }
    //endregion

    //region local changes
    @AnyThread
    fun addPurchase(context: Context, purchase: Purchase) = addPurchases(context, listOf(purchase))

    /** Records the purchases and reports them to the server. */
    @AnyThread
    fun addPurchases(context: Context, purchases: Collection<Purchase>) {
        // Nothing is locked, saved or scheduled for an empty batch.
        if (purchases.isEmpty()) return
        // One timestamp serves the whole batch, as the purchase time of any purchase whose store
        // time is missing or not positive.
        val now = System.currentTimeMillis()
        // Holding the lock makes load, change and save one step with respect to the other writers
        // of the records.
        synchronized(this) {
            val stored = PurchasesLocalHandler.load(context)
            purchases.forEach { purchase ->
                val data = purchase.purchaseData
                // A purchase token marks a Google Play purchase. With no data or no token, the
                // purchase is recorded as ACTIVATION.
                val platformType = if (data?.purchaseToken != null) PlatformType.GOOGLE_PLAY else PlatformType.ACTIVATION
                val info = PurchaseInfo(
                        productId = purchase.productId,
                        orderId = data?.orderId,
                        purchasedTime = data?.purchaseTime?.takeIf { it > 0 } ?: now,
                        platformType = platformType.platformTypeInt)
                // A match on product and order id is replaced rather than duplicated. The
                // replacement takes the PurchaseInfo defaults, so recording a purchase again sets
                // it back to VALID with expirationTime 0.
                val index = stored.indexOfFirst { it.isSamePurchase(info) }
                if (index < 0) stored += info else stored[index] = info
            }
            PurchasesLocalHandler.save(context, stored)
        }
        // Scheduled after the lock is released, and the task gets its own copy of the list.
        ReportPurchaseTask(ArrayList(purchases)).schedule(context.applicationContext)
    }

    @AnyThread
    fun removeAllPurchases() {
        PurchasesLocalHandler.clear(App.getAppContext())
    }
    //endregion

    //region server
    @AnyThread
    fun retrievePurchasesFromServer(context: Context, updateSmList: Boolean) {
        // Only schedules the task and returns at once; updateSmList is handed to the task as
        // given.
        GetPurchasesFromServerTask(updateSmList).schedule(context.applicationContext)
    }

    /** The server's list wins; purchases it does not list yet (not reported so far) are kept. */
    @WorkerThread
    fun onRetrievePurchasesFromServer(context: Context, response: DCGetPurchasesResponse) {
        // A failed response, or one without a purchase list, leaves the records unchanged.
        if (!response.isSuccess) return
        val serverPurchases = response.purchases ?: return
        // Premium state is sampled before and after the merge, so a PremiumEvent is dispatched
        // only when it actually changes.
        val wasFullPremium = PremiumFeatures.isFullPremium()
        synchronized(this) {
            // Server records go first and win. A local record is appended only if no server record
            // has the same product and order id: server {A/1} with local {A/1 expired, B/2} gives
            // {server A/1, B/2}.
            val merged = ArrayList<PurchaseInfo>(serverPurchases)
            PurchasesLocalHandler.load(context).forEach { local ->
                if (merged.none { it.isSamePurchase(local) }) merged += local
            }
            PurchasesLocalHandler.save(context, merged)
        }
        val isFullPremium = PremiumFeatures.isFullPremium()
        if (wasFullPremium != isFullPremium) {
            PremiumEvent(isFullPremium, false).dispatch()
        }
    }

    /** Once the server has the purchases, its verdict on them is fetched. */
    @WorkerThread
    fun onReportPurchaseServerResponse(context: Context, response: DCReportPurchaseResponse) {
        if (response.isSuccess) {
            // A failed report fetches nothing, so the records keep what addPurchases wrote.
            retrievePurchasesFromServer(context, false)
        }
    }
    //endregion

    //region Google Play
    /** Waits for the store's products and keeps their titles. False on failure or on the main thread. */
    @WorkerThread
    fun fetchTitles(): Boolean {
        // Without a forced reload an already Loaded state is accepted, since the texts do not need
        // fresh purchase data.
        val loaded = awaitGooglePlay(false) ?: return false
        synchronized(productTexts) {
            // Texts for the same product id are overwritten, and products absent from this map
            // keep any texts fetched earlier.
            loaded.productIdToProductDetailsMap.forEach { (productId, details) ->
                productTexts[productId] = details.title to details.description
            }
        }
        return true
    }

    /**
     * Reloads what the user owns on Google Play. Owned products are recorded as valid; recorded Play
     * purchases that Play no longer lists are marked expired. False on failure or on the main thread.
     */
    @WorkerThread
    fun restorePurchasesFromGooglePlay(context: Context): Boolean {
        // Forces a reload so the purchases reflect Google Play now, not a state loaded earlier.
        val loaded = awaitGooglePlay(true) ?: return false
        val queried = loaded.queryPurchasesState
        // Pending and approved purchases both count as owned. Duplicates by purchase token are
        // dropped before conversion, and one Google purchase may expand to several records.
        val owned = (queried.pending + queried.approved).distinctBy { it.purchaseToken }
                .flatMap { InAppBillingHelper.convertGooglePurchaseToDormeZoPurchase(it, loaded.productIdToProductDetailsMap) }
                .map { purchase ->
                    val data = purchase.purchaseData
                    // A missing purchase time becomes 0 here, whereas addPurchases falls back to
                    // the current time.
                    PurchaseInfo(
                            productId = purchase.productId,
                            orderId = data?.orderId,
                            purchasedTime = data?.purchaseTime ?: 0,
                            platformType = PlatformType.GOOGLE_PLAY.platformTypeInt)
                }
        synchronized(this) {
            val stored = PurchasesLocalHandler.load(context)
            // Only VALID Google Play records become EXPIRED; ACTIVATION records and records
            // already EXPIRED or REFUND are left as they are.
            stored.forEach { info ->
                if (info.platformType == PlatformType.GOOGLE_PLAY.platformTypeInt && info.status == PurchaseInfo.Status.VALID &&
                        owned.none { it.isSamePurchase(info) }) {
                    info.status = PurchaseInfo.Status.EXPIRED
                }
            }
            // An owned purchase that is already recorded becomes VALID with no end, whatever its
            // earlier status. A new one is appended with the PurchaseInfo defaults.
            owned.forEach { info ->
                val existing = stored.find { it.isSamePurchase(info) }
                if (existing == null) {
                    stored += info
                } else {
                    existing.status = PurchaseInfo.Status.VALID
                    existing.expirationTime = 0
                }
            }
            PurchasesLocalHandler.save(context, stored)
        }
        return true
    }

    /**
     * Connects [InAppBillingHelper] and waits until it has loaded products and purchases. With
     * [forceReloading] the state already there is not taken, only a new one.
     */
    @WorkerThread
    private fun awaitGooglePlay(forceReloading: Boolean): BillingState.Loaded? {
        // Waiting on the latch here would block the thread that must deliver the billing states,
        // so on the main thread the method returns null at once.
        if (Looper.myLooper() == Looper.getMainLooper()) return null
        val latch = CountDownLatch(1)
        var result: BillingState.Loaded? = null
        // observeForever delivers the LiveData's current value synchronously inside the posted
        // block. This flag, cleared right after registration, marks only that first delivery as
        // initial.
        var isInitialValue = true
        var stale: InAppBillingHelper.QueryPurchasesState? = null
        val observer = Observer<BillingState?> { state ->
            val ignore = isInitialValue && (forceReloading || state !is BillingState.Loaded)
            // On a forced reload the old purchase state object is remembered, so a later Loaded
            // carrying that same object is skipped as well.
            if (ignore && forceReloading) stale = (state as? BillingState.Loaded)?.queryPurchasesState
            // a reload's products arrive with the purchases queried before; only new purchases count
            if (ignore || (state is BillingState.Loaded && state.queryPurchasesState === stale)) return@Observer
            when (state) {
                is BillingState.Loaded -> {
                    result = state
                    latch.countDown()
                }
                // Any error ends the wait with result still null; other states keep it waiting.
                BillingState.ErrorBillingUnavailable, BillingState.ErrorConnecting, BillingState.ErrorGettingProducts -> latch.countDown()
                else -> Unit
            }
        }
        // LiveData.observeForever must be called on the main thread, so registering and connecting
        // are posted there.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            InAppBillingHelper.init(App.getInstance())
            InAppBillingHelper.liveData.observeForever(observer)
            isInitialValue = false
            InAppBillingHelper.connectToPlayBillingService(forceReloading)
        }
        // The timeout's outcome is not checked. result stays null if nothing usable arrived in
        // time.
        latch.await(GOOGLE_PLAY_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        // Removal is posted, so it may run only after this method has returned.
        mainHandler.post { InAppBillingHelper.liveData.removeObserver(observer) }
        return result
    }
    //endregion
}
