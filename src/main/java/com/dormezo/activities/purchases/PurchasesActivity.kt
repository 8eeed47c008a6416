/*
 * Shows the user's purchase history in a RecyclerView with a progress, content or empty view.
 * loadPurchases runs PurchasesLoader through LoaderManager. On a worker thread the loader checks
 * connectivity, fetches titles, restores purchases from Google Play, then reads the full history,
 * and it reports only success or failure. onLoadFinished copies the loader's list into the
 * purchases field, which the adapter reads directly, and switches the view. The refresh menu item
 * and a successful billing result both reload with forceRefresh, which destroys the existing
 * loader so a new fetch runs instead of reusing the last result.
 */
package com.dormezo.activities.purchases

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.dialogs.CallerIdDialogs
import app.display.displayChildByIdAnimated
import app.listing.util.BindingViewHolder
import app.listing.util.applyActivityStyle
import app.ui.binding.PurchaseListItemBinding
import app.ui.binding.PurchasesBinding
import app.util.DateUtils
import app.util.StatusBarUtils
import app.util.setClickCallback
import app.util.setTextOrHide
import app.util.styleSnackbar
import com.google.android.material.snackbar.Snackbar
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.in_app_billing.InAppBillingManager.Product
import com.dormezo.in_app_billing.InAppBillingManager.ProductType
import com.dormezo.in_app_billing.InAppBillingManager.PurchaseInfo
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import manualmatch.ManualMatchDialogFragment

class PurchasesActivity : TrackableBaseActionBarActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        PurchasesBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in onCreateWithAllPermissionsGiven before the adapter is attached, and used by
     * onCreateViewHolder, so holders must not be created earlier.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Stays null until a load finishes, and is replaced as a whole on each load rather than
     * changed in place.
     */
    private var purchases: List<InAppBillingManager.PurchaseInfo>? = null
    /**
     * Formats purchase times as a two-digit day, an abbreviated month name and a four-digit year,
     * in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyActivityStyle(binding)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        inflater = LayoutInflater.from(this)

        loadPurchases(false)

        binding.recyclerView.adapter = PurchasesAdapter()

        binding.activityPurchasesNoItemsViewGoPremiumButton.setOnClickListener {
            startActivityForResult(
                    InAppBillingActivity.createIntent(this, PrePurchaseScreen.PURCHASE_ACTIVITY),
                    1
            )
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.activity_purchases__refresh)
                .setClickCallback { loadPurchases(true) }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        menu.add(R.string.activity_main__action_bar_item__redeem_code)
                .setClickCallback {
                    AnalyticsService.trackInvitationEvent(AnalyticsService.InvitationEvent.REDEEM_CODE_CLICKED_IN_PURCHASES_ACTIVITY)
                    ManualMatchDialogFragment.show(this)
                }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Without forceRefresh, initLoader reuses any existing loader with loaderId together with its
     * result. With it, the old loader is destroyed first so a new background load starts.
     */
    fun loadPurchases(forceRefresh: Boolean) {
        val loaderManager = LoaderManager.getInstance(this)

        if (forceRefresh)
            loaderManager.destroyLoader(loaderId)

        // The progress bar stays visible until onLoadFinished switches to the content or empty
        // view.
        binding.viewSwitcher.displayChildByIdAnimated(R.id.progress_bar)
        loaderManager.initLoader(loaderId, null, object : LoaderCallbacks<Boolean>() {
            override fun onLoadFinished(genericLoader: Loader<Boolean>, succeeded: Boolean?) {
                // A failure still goes on to read the loader's list. For a new loader that list is
                // null, so the snackbar appears together with the empty view.
                if (!succeeded!!) {
                    val snackbar = Snackbar.make(
                            this@PurchasesActivity.findViewById<View>(android.R.id.content),
                            R.string.activity_purchases_error,
                            Snackbar.LENGTH_SHORT
                    )
                    snackbar.styleSnackbar().show()
                }

                // The cast holds because onCreateLoader below only ever creates a PurchasesLoader.
                purchases = (genericLoader as PurchasesLoader).purchases

                if (!purchases.isNullOrEmpty())
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.activity_purchases__contentView)
                else
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.activity_purchases__noItemsView)

                binding.recyclerView.adapter!!.notifyDataSetChanged()
                invalidateOptionsMenu()
            }

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
                return PurchasesLoader(this@PurchasesActivity)
            }
        })

        invalidateOptionsMenu()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful billing result forces a reload; a cancelled flow leaves the current
        // list shown.
        if (resultCode == RESULT_OK) {
            loadPurchases(true)
        }
    }

    private inner class PurchasesAdapter : RecyclerView.Adapter<BindingViewHolder<PurchaseListItemBinding>>() {
        override fun getItemCount(): Int {
            return purchases.collectionSize()
        }

        override fun onBindViewHolder(holder: BindingViewHolder<PurchaseListItemBinding>, position: Int) {
            val purchase = purchases!![position]
            val productId = purchase.productId
            val product = InAppBillingManager.Product.getProductById(productId)

            // A productId that Product.getProductById cannot resolve stops binding with an
            // Exception that names the id and wraps the NullPointerException.
            val productType = try {
                product!!.productType
            } catch (e: NullPointerException) {
                throw Exception("PurchasesActivity - NPE on onBindViewHolder because tried to get product of $productId", e)
            }

            with(holder.binding) {
                // Refunded and expired purchases get a red subtitle with their status text. Others
                // get a grey one, and only active purchases have their subtitle overwritten by the
                // branches below.
                if (purchase.status == PurchaseInfo.Status.REFUND || purchase.status == PurchaseInfo.Status.EXPIRED) {
                    subtitleTextView.setTextColor(0xffd23f31.toInt())

                    subtitleTextView.setText(
                            if (purchase.status == PurchaseInfo.Status.REFUND)
                                R.string.activity_purchases__subscription_refunded
                            else
                                R.string.activity_purchases__subscription_expired
                    )
                } else {
                    subtitleTextView.setTextColor(0xffb5b6b7.toInt())
                }

                when (productType) {
                    ProductType.SUBSCRIPTION -> {
                        if (purchase.status != PurchaseInfo.Status.EXPIRED && purchase.status != PurchaseInfo.Status.REFUND) {
                            // Details other than weekly, monthly or annually leave the subtitle
                            // text unchanged.
                            when (product.productDetails) {
                                Product.SubscriptionDetails.WEEKLY -> subtitleTextView.setText(R.string.activity_purchases__weekly_subscription)
                                Product.SubscriptionDetails.MONTHLY -> subtitleTextView.setText(R.string.activity_purchases__monthly_subscription)
                                Product.SubscriptionDetails.ANNUALLY -> subtitleTextView.setText(R.string.activity_purchases__yearly_subscription)
                                else -> {}
                            }
                        }

                        titleTextView.setTextOrHide(purchase.title)
                    }
                    ProductType.GIFT -> {
                        titleTextView.setTextOrHide(purchase.title)

                        if (purchase.status != PurchaseInfo.Status.EXPIRED && purchase.status != PurchaseInfo.Status.REFUND) {
                            // Worked values: the week gift yields 7 and the month gift 30.
                            // FREE_GIFT counts the days between purchasedTime and expirationTime,
                            // and any other gift product shows 0.
                            val days = when (product) {
                                Product.FREE_WEEK_GIFT -> 7L
                                Product.FREE_MONTH_GIFT -> 30L
                                Product.FREE_GIFT -> DateUtils.getTimeDifferenceInUnits(purchase.purchasedTime, purchase.expirationTime, DateUtils.TimeUnitCompat.DAYS)
                                else -> 0L
                            }

                            subtitleTextView.text = getString(R.string.activity_purchases__gift_days_free_trial, days)
                        }
                    }
                    else -> {}
                }
                orderIdTextView.setTextOrHide(purchase.orderId)

                // purchasedTime is passed to Date, so it is treated as milliseconds since the
                // epoch.
                dateTextView.text = dateFormat.format(Date(purchase.purchasedTime))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<PurchaseListItemBinding> {
            val holder = BindingViewHolder(PurchaseListItemBinding.inflate(inflater, parent, false))

            holder.itemView.setOnClickListener {
                // bindingAdapterPosition can be out of range while the list changes; getOrNull
                // then returns null and the click does nothing.
                val purchase = purchases!!.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener

                // Purchases with a null or empty description ignore clicks.
                if (!purchase.description.isNullOrEmpty()) {
                    CallerIdDialogs.InfoDialogFragment.newInstance(this@PurchasesActivity, null, purchase.description)
                }
            }

            return holder
        }
    }

    /**
     * The context must be non-null; a null one fails immediately at construction.
     */
    private class PurchasesLoader(context: Context?) : BaseAsyncLoader<Boolean>(context!!) {
        var purchases: List<InAppBillingManager.PurchaseInfo>? = null
            private set

        @WorkerThread
        override fun loadInBackground(): Boolean {
            val manager = InAppBillingManager

            // Every step must succeed in order. The first failure returns false and leaves
            // purchases unset, so later steps never run without connectivity or titles.
            if (!PhoneUtil.isInternetOn(context))
                return false

            if (!manager.fetchTitles())
                return false

            if (!manager.restorePurchasesFromGooglePlay(context))
                return false

            // Any exception while reading the history is reported as a failed load rather than
            // crashing the worker thread.
            try {
                purchases = manager.getAllPurchasesHistory(context)
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }

    companion object {
        /**
         * Created once for the class, so every instance and every recreated activity asks
         * LoaderManager for the same loader id.
         */
        private val loaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
