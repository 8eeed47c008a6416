/*
 * Hosts the premium purchase screen and turns the billing helper's two LiveData streams into
 * screen actions. On creation it clears any earlier purchasing state on a first launch, closes at
 * once for full-premium users, and adds either the purchased-unlimited fragment or the plans
 * fragment. Every change on either stream re-runs applyState, which handles purchasing state
 * first: an error or a cancellation closes the screen, and a success records analytics and closes
 * with RESULT_OK. Only when there is no purchasing state does it read billing state, waiting
 * through the loading stages, reporting connection errors, and passing formatted prices to the
 * plans fragment once loaded. The plans fragment starts purchases through trackPurchaseStart and
 * trackSubscriptionStart, which delegate to PurchaseViewModel.
 */
package com.dormezo.activities.in_app_billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import app.util.StatusBarUtils
import lifecycle.LifecycleEvent as ActivityEvent
import com.dormezo.ab_testing.dormezo_server.ExperimentEvent
import com.dormezo.ab_testing.dormezo_server.ExperimentsTracker
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.in_app_billing.InAppBillingPlansFragment as PurchasePremiumFragment
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.InAppBillingHelper
import com.dormezo.in_app_billing.InAppBillingHelper.BillingState
import com.dormezo.in_app_billing.InAppBillingHelper.PurchasingState
import com.dormezo.in_app_billing.InAppBillingManager.Product
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.in_app_billing.ProductPrice
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import purchase.PurchaseViewModel
import socialprofile.SocialNetworkTypeBase

@SuppressLint("InlinedApi")
class InAppBillingActivity : TrackableBaseActionBarActivity(R.layout.fragment_container) {
    companion object {
        /**
         * Intent extra keys; the pre-purchase screen travels as the enum's name string, not as a
         * serializable value.
         */
        private const val EXTRA_HIDE_PURCHASE_PLANS = "EXTRA_HIDE_PURCHASE_PLANS"
        private const val extra_pre_purchase_screen = "extra_pre_purchase_screen"

        fun createIntent(
            context: Context,
            prePurchaseScreen: PrePurchaseScreen,
            hidePurchasePlans: Boolean = false
        ): Intent = Intent(context, InAppBillingActivity::class.java).apply {
            putExtra(EXTRA_HIDE_PURCHASE_PLANS, hidePurchasePlans)
            // onCreate reads this back with PrePurchaseScreen.valueOf, so it must be the exact
            // enum constant name.
            putExtra(extra_pre_purchase_screen, prePurchaseScreen.name)
        }

        /** The legacy per-contact form: the live purchase screen shows no contact or network. */
        @JvmStatic
        fun createIntent(context: Context, phone: String?, networkType: SocialNetworkTypeBase?, prePurchaseScreen: PrePurchaseScreen): Intent =
            createIntent(context, prePurchaseScreen)

        /**@return
         * true if the pre-purchase screen was started
         * false otherwise*/
        fun startPrePurchaseIfNeeded(activity: Activity, prePurchaseScreen: PrePurchaseScreen): Boolean {
            val appPrefs = AppPreferences

            // Full-premium users never get a pre-purchase screen, whatever screen is requested.
            if (PremiumFeatures.isFullPremium()) {
                return false
            }

            @Suppress("IMPLICIT_CAST_TO_ANY")
            when (prePurchaseScreen) {
                // Only this screen can start the activity; every other PrePurchaseScreen falls
                // through to return false.
                PrePurchaseScreen.AFTER_MANUAL_SYNC_AS_AD -> {
                    //skip while in the interstitial cooldown
                    if (appPrefs.isInInterstitialAdCooldown) {
                        return false
                    }

                    // coerceAtLeast(1) keeps the modulo below from dividing by zero; a remote
                    // value of 0 becomes 1, so every sync qualifies.
                    val frequencyToShowPremiumInAppCallSuggestion = RemoteConfig.manualSyncFrequencyToShowInAppBilling.coerceAtLeast(1)

                    val numberOfSyncs = appPrefs.numberOfSyncs
                    // Example: with a frequency of 3, sync counts 3 and 6 start the screen and 7
                    // does not; a count of 0 also passes, since 0 % 3 == 0.
                    if (numberOfSyncs % frequencyToShowPremiumInAppCallSuggestion == 0L) {
                        // Started with the plans hidden, unlike the default createIntent call.
                        activity.startActivity(createIntent(activity, prePurchaseScreen, hidePurchasePlans = true))
                        return true
                    }
                }

                else -> {
                }
            }

            return false
        }

        /**
         * Entry point for both LiveData observers; it re-evaluates the whole state on each change,
         * not only the stream that changed.
         */
        fun refreshState(activity: InAppBillingActivity) {
            InAppBillingActivity.applyState(activity)
        }

        private fun applyState(activity: InAppBillingActivity) {

            //let's first check if we're purchasing (and handle it) or not
            val purchaseState = InAppBillingHelper.purchasingLiveData.value
            // Any non-null purchasing state, even one not matched below, ends this call at the
            // return, so billing-state handling runs only while purchasingLiveData is null.
            if (purchaseState != null) {
                when (purchaseState) {
                    is PurchasingState.Purchasing -> {
                        //nothing to do while purchasing
                    }

                    is PurchasingState.ErrorPurchasingProduct -> {
                        // Both branches finish the activity; the billing result is tracked only
                        // when a connection is present, so offline failures are reported just by
                        // the toast.
                        if (!PhoneUtil.isInternetOn(activity)) {
                            Toast.makeText(activity, R.string.com_dormezo_no_internet_connection_toast, Toast.LENGTH_SHORT).show()
                        } else {
                            purchaseState.billingResult.let {
                                val message = "billingResult: responseCode:" + it.responseCode + " debugMessage:" + it.debugMessage
                                AnalyticsService.trackGeneralEvent(AnalyticsService.GeneralEvent.PURCHASE_ERROR, message, 0L)
                            }
                            Toast.makeText(activity, R.string.error_toast__failed_to_purchase_premium, Toast.LENGTH_SHORT).show()
                        }

                        activity.finish()
                    }

                    is PurchasingState.ErrorPurchasingUserCancelled -> {
                        activity.finish()
                    }

                    is PurchasingState.SucceededPurchasingProduct -> {
                        // Folding into a set removes duplicate product ids across purchases: two
                        // purchases that both contain product X give one PURCHASE_SUCCESS event
                        // for X.
                        var shouldTrackTestsSubPurchase = false
                        //separate tracking of each product bought
                        for (productId in purchaseState.successfulPurchases.fold(HashSet<String>(purchaseState.successfulPurchases.size)) { acc, purchase ->
                            acc.addAll(purchase.products)
                            acc
                        }) {
                            // Depends on onCreate having set prePurchaseScreen before the
                            // observers were registered.
                            AnalyticsService.trackPremiumEvent(AnalyticsService.PremiumEvent.PURCHASE_SUCCESS, activity.prePurchaseScreen!!, productId)

                            //test products are matched by the enums' productId
                            if (productId == Product.TEST_SUBSCRIPTION.productId || productId == Product.TEST_UNLIMITED_PLAN_SUBSCRIPTION.productId) {
                                shouldTrackTestsSubPurchase = true
                            }
                        }

                        // The experiment event fires at most once per success, even when both test
                        // products were bought.
                        if (shouldTrackTestsSubPurchase) {
                            ExperimentsTracker.INSTANCE.trackExperimentEvent(ExperimentEvent.SUBSCRIPTION_PREMIUM_PURCHASE)
                        }

                        //Go back to previous screen with result
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    else -> {
                    }
                }
                return
            }

            //we're not/don't have interaction with purchasing state, let's handle billing state
            val purchasingState = InAppBillingHelper.liveData.value

            //handle bootstrapping stages
            if (purchasingState == null || purchasingState == BillingState.Initializing || purchasingState == BillingState.LoadingProducts || purchasingState == BillingState.LoadingPurchases || purchasingState == BillingState.SuccessLoadingProducts) {
                //still loading: nothing to do
                return
            }

            //handle errors
            if (purchasingState == BillingState.ErrorBillingUnavailable || purchasingState == BillingState.ErrorConnecting || purchasingState == BillingState.ErrorGettingProducts) {
                // Found by the tag it was added under in onCreate.
                val fragment = activity.supportFragmentManager.findFragmentByTag(PurchasePremiumFragment.TAG) as PurchasePremiumFragment
                try {
                    val isInternetOn = PhoneUtil.isInternetOn(activity)
                    // With a connection the error is tracked and the screen closes without
                    // reaching showError; offline, a toast is shown and the fragment switches to
                    // its error view.
                    if (isInternetOn) {
                        AnalyticsService.trackPurchaseTrackingEvent(AnalyticsService.PurchaseTrackingErrorEvent.PURCHASE_NOT_FETCHED_FROM_GOOGLE, null)
                        activity.finish()
                        return
                    }

                    //no internet connection
                    Toast.makeText(activity, R.string.com_dormezo_no_internet_connection_toast, Toast.LENGTH_SHORT).show()

                } catch (x: Exception) {
                    // An exception here is only tracked; execution still falls through to
                    // showError.
                    AnalyticsService.trackException("InAppBillingActivity - on load finished", x)
                }

                fragment.showError()
                return
            }

            //load succeeded:display products
            if (purchasingState is BillingState.Loaded) {
                val fragment = activity.supportFragmentManager.findFragmentByTag(PurchasePremiumFragment.TAG) as PurchasePremiumFragment
                val availablePurchases = InAppBillingHelper.availablePurchases
                val yearlyPrice = ProductPrice.getProductPrice(availablePurchases?.premiumSubscriptionGoogleProduct)?.formattedPrice
                val lifetimePrice = ProductPrice.getProductPrice(availablePurchases?.unlimitedPremiumPlanGoogleProduct)?.formattedPrice

                fragment.showPrices(yearlyPrice, lifetimePrice)
                return
            }
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop delivering once it is
     * destroyed, and each delivers the current value when it starts.
     */
    private fun observeBillingStates() {
        InAppBillingHelper.purchasingLiveData.observe(this, FunctionObserver { refreshState(this@InAppBillingActivity) })
        InAppBillingHelper.liveData.observe(this, FunctionObserver { refreshState(this@InAppBillingActivity) })
    }

    /**
     * Assigned in onCreate; the purchase methods below read it, so they must not run before then.
     */
    private lateinit var viewModel: PurchaseViewModel
    /**
     * Null until onCreate reads it from the intent.
     */
    private var prePurchaseScreen: PrePurchaseScreen? = null

    //----------------------------------------- Activity Callbacks: --------------------------------------------//

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        // Cleared only on a first launch; after recreation the stored state is kept and the
        // observer delivers it again to applyState.
        if (savedInstanceState == null) {
            //clean purchasing state
            InAppBillingHelper.purchasingLiveData.value = null
        }

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, useDarkIconsLightTheme = true, useDarkIconsForDarkTheme = false)

        // Also limited to a first launch, so a rotation does not record another interstitial.
        if (savedInstanceState == null) {
            //mark an interstitial as shown
            AppPreferences.updateLastInterstitialAdShownTime()
        }

        // prePurchaseScreen is still null at this point, so the finish override does not open
        // MainActivity on this path.
        if (PremiumFeatures.isFullPremium()) {
            finish()
            return
        }

        setEnableDrawInUnsafeAreas(TrackableBaseActionBarActivity.PaddingSolutionOnNotchDisplayCutoutDetectedListener())

        @Suppress("UNUSED_VARIABLE")
        val activityEvent = ActivityEvent.ON_ACTIVITY_CREATED

        val extras = intent.extras
        // Reads the enum name first; if the name is absent or unknown, the exception falls back to
        // a serializable extra, and when neither form is present the second !! throws.
        prePurchaseScreen = try {
            PrePurchaseScreen.valueOf(intent.getStringExtra(extra_pre_purchase_screen)!!)
        } catch (e: Exception) {
            (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(extra_pre_purchase_screen, PrePurchaseScreen::class.java)
            } else {
                intent.getSerializableExtra(extra_pre_purchase_screen) as? PrePurchaseScreen
            })!!
        }

        // The factory gives the ViewModel a SavedStateHandle, and the provider keeps the same
        // instance across configuration changes.
        viewModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this)).get(PurchaseViewModel::class.java)

        //observe billing
        if (!PremiumFeatures.isUnlimitedPremium()) {
            observeBillingStates()
        }

        // Fragments are added only on a first launch; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            if (PremiumFeatures.isUnlimitedPremium()) {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.fragmentContainer, PurchasedUnlimitedPlanFragment())
                    commit()
                }
            } else {
                val fragment = PurchasePremiumFragment()
                // Copies every intent extra, including the hide-plans flag and the pre-purchase
                // screen, into the plans fragment's arguments.
                val args = if (extras != null) Bundle(extras) else Bundle()
                fragment.arguments = args

                supportFragmentManager.beginTransaction().apply {
                    // The TAG is what applyState uses to find this fragment.
                    add(R.id.fragmentContainer, fragment, PurchasePremiumFragment.TAG)
                    commit()
                }
            }
        }
    }

    //--------------------------------------- Util/Public methods: ---------------------------------------------//

    fun trackPurchaseStart() {
        // The view model returns the product id it started buying, or null; PURCHASE_START is
        // tracked only for a non-null id.
        val sku = viewModel.purchaseUnlimitedPlan(this)
        if (sku != null) {
            AnalyticsService.trackPremiumEvent(AnalyticsService.PremiumEvent.PURCHASE_START, prePurchaseScreen!!, sku)
        }
    }

    /**
     * The same pattern as trackPurchaseStart, for the premium plan.
     */
    fun trackSubscriptionStart() {
        val sku = viewModel.purchasePremiumPlan(this)
        if (sku != null) {
            AnalyticsService.trackPremiumEvent(AnalyticsService.PremiumEvent.PURCHASE_START, prePurchaseScreen!!, sku)
        }
    }

    fun reloadPurchases() {
        // The outcome comes back through the billing LiveData observers and so through applyState.
        viewModel.connectBilling()
    }

    override fun finish() {
        // Every exit from a registration-started flow, including the finishes in applyState, opens
        // MainActivity before closing.
        if (prePurchaseScreen == PrePurchaseScreen.REGISTRATION_ACTIVITY) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        super.finish()
    }
}
