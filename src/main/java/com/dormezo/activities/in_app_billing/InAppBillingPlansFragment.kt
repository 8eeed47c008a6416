/*
 * Runs the plan-purchase screen: plan tabs, a features pager with one page per plan, an
 * auto-scrolling reviews pager and a payment area that a view switcher flips between loader,
 * error, purchase and upgrade views. The host InAppBillingActivity pushes results in through
 * showPrices or showError, and the fragment calls back into it to reload or to track a purchase
 * start. Two fields hold the shared state: selectedPlan and pricingState. Tab clicks, feature-page
 * swipes and the upgrade button all go through selectPlan, which stores the plan and has
 * renderPlan redraw tabs, payment area and texts from both fields, so late prices and plan changes
 * end up in the same view.
 */
package com.dormezo.activities.in_app_billing

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import app.ui.binding.ActivityInAppBillingBinding
import app.ui.binding.FeaturesGridItemBinding
import app.ui.binding.FeaturesListItemBinding
import app.ui.binding.FeaturesPageBinding
import app.ui.binding.InAppBillingPageBinding
import app.ui.binding.TabItemBinding
import com.dormezo.utils.analytics.AnalyticsService
import app.prefs.RemoteConfig
import app.util.isFragmentGone
import app.listing.util.BaseBindingFragment
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding
import app.display.displayChildByIdAnimated

/**
 * Suppressed because the fragment reads arguments!! and activity!! directly.
 */
@SuppressLint("UseRequireInsteadOfGet")
class InAppBillingPlansFragment : BaseBindingFragment(R.layout.activity_in_app_billing) {

  companion object {
    /**
     * TAG reuses this same string.
     */
    val CANONICAL_NAME = InAppBillingPlansFragment::class.java.canonicalName!!
    val TAG = CANONICAL_NAME
  }

  /**
   * Bound from the fragment's root view through ActivityBindingFactory.
   */
  private val binding by viewBinding(ActivityBindingFactory)

  /**
   * Stays null until onViewCreated builds it, so setAutoScrollEnabled calls made before then queue
   * nothing.
   */
  private var autoScrollRunnable: Runnable? = null
  private var autoScrollEnabled = false
  /**
   * Tied to the main looper, so the auto-scroll tick runs on the UI thread and may touch views.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Starts as Loading. Only PricesState lets renderPlan fill the payment area, so plan changes
   * made before showPrices update only the tabs and texts.
   */
  private var pricingState: PricingState = PricingState.Loading
  /**
   * Pro is the plan used when nothing was saved and no premium rule overrides it in onViewCreated.
   */
  private var selectedPlan: ProductPlan = ProductPlan.Pro

  private sealed class PricingState {
    data object Loading : PricingState()

    data object Error : PricingState()

    /**
     * Either price may be null. renderPlan then hides the offer line instead of formatting a
     * missing price.
     */
    class PricesState(
      val premiumPrice: String?,
      val unlimitedPrice: String?,
    ) : PricingState()
  }

  /**
   * pageIndex must match the page positions of the features pager (0 is the Pro grid, 1 is the
   * Unlimited list). Each tabResId must exist in the layout, because TabItemBinding is bound to it
   * in onViewCreated and renderPlan.
   */
  enum class ProductPlan(
    val pageIndex: Int,
    @StringRes val titleResId: Int,
    @IdRes val tabResId: Int,
  ) {
    Pro(0, R.string.activity_in_app_billing__pro_plan_title, R.id.activity_in_app_billing__tabs__proPlanTab),
    Unlimited(1, R.string.activity_in_app_billing__unlimited_plan_title, R.id.activity_in_app_billing__tabs__unlimitedPlanTab),
  }

  /**
   * Recording Error keeps later renderPlan calls from replacing the error view. The try-again
   * button in that view goes back to the loader and asks the activity to reload.
   */
  fun showError() {
    pricingState = PricingState.Error
    binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
  }

  /**
   * Called by the host once prices are known. It stores the prices, wires the purchase button and
   * redraws the current plan so the payment area appears.
   */
  fun showPrices(premiumPrice: String?, unlimitedPrice: String?) {
    pricingState = PricingState.PricesState(
      premiumPrice = premiumPrice,
      unlimitedPrice = unlimitedPrice,
    )

    // The listener reads selectedPlan at click time, so a plan switched after the prices arrive
    // still picks the right tracking call. The host must be InAppBillingActivity for the cast to
    // work.
    binding.premiumPurchaseButton.setOnClickListener {
      if (selectedPlan == ProductPlan.Pro) {
        (activity as InAppBillingActivity).trackSubscriptionStart()
      } else {
        (activity as InAppBillingActivity).trackPurchaseStart()
      }
    }

    renderPlan(selectedPlan)
  }

  /**
   * Removes any queued tick so the runnable does not fire against a destroyed view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    setAutoScrollEnabled(false)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The key must match the one read back in onViewCreated.
    outState.putSerializable("SAVED_STATE_SELECTED_PRODUCT_PLAN", selectedPlan)
  }

  /**
   * Covers the untyped getSerializable overloads used below SDK 34.
   */
  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val arguments = arguments!!

    val initialSelectedPlan = if (savedInstanceState != null) {
      // The typed overload is used only when the SDK is above 33. Older versions use the untyped
      // call with a safe cast.
      val savedPlan = if (Build.VERSION.SDK_INT > 33) {
        savedInstanceState.getSerializable("SAVED_STATE_SELECTED_PRODUCT_PLAN", ProductPlan::class.java)
      } else {
        savedInstanceState.getSerializable("SAVED_STATE_SELECTED_PRODUCT_PLAN") as? ProductPlan
      }
      // A missing value, or one of the wrong type, falls back to the default plan.
      savedPlan ?: selectedPlan
    } else {
      selectedPlan
    }
    // Applied early, while pricing is still Loading, so only the tabs and texts reflect the plan
    // at this point.
    selectPlan(initialSelectedPlan)

    //region Pre-purchase screen
    val prePurchaseScreen = try {
      // Reads the screen name as a string first. If the string is absent (NPE from !!) or is not a
      // known constant (IllegalArgumentException), it falls back to a serialized enum. If that is
      // also absent, the second !! throws, so one of the two forms is required.
      PrePurchaseScreen.valueOf(arguments.getString("extra_pre_purchase_screen")!!)
    } catch (t: Exception) {
      (if (Build.VERSION.SDK_INT > 33) {
        arguments.getSerializable("extra_pre_purchase_screen", PrePurchaseScreen::class.java)
      } else {
        arguments.getSerializable("extra_pre_purchase_screen") as? PrePurchaseScreen
      })!!
    }
    //endregion

    //region Purchase plans
    val shouldHidePurchasePlans = arguments.getBoolean("EXTRA_HIDE_PURCHASE_PLANS", false) || !PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown()
    if (shouldHidePurchasePlans) {
      binding.plansTabs.root.isGone = true
      binding.noThanksButton.isVisible = true
    }
    //endregion

    if (savedInstanceState == null) {
      // Tracked only on first creation, so a recreation after a configuration change does not
      // count as a second showing.
      AnalyticsService.trackPremiumEvent(AnalyticsService.PremiumEvent.SHOWN_IN_APP_BILLING_ACTIVITY, prePurchaseScreen, null)
    }

    // The loader stays up until the host calls showPrices or showError.
    binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

    binding.tryAgainButton.setOnClickListener {
      binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
      (activity as InAppBillingActivity).reloadPurchases()
    }

    // Both buttons simply finish the host activity.
    val finishActivityListener = View.OnClickListener { activity!!.finish() }
    binding.noThanksButton.setOnClickListener(finishActivityListener)
    binding.closeButton.setOnClickListener(finishActivityListener)

    //region Review auto-scroll

    val reviews = arrayOf(
      R.string.activity_in_app_billing__review_1 to R.string.activity_in_app_billing__reviewer_name_1,
      R.string.activity_in_app_billing__review_2 to R.string.activity_in_app_billing__reviewer_name_2,
      R.string.activity_in_app_billing__review_3 to R.string.activity_in_app_billing__reviewer_name_3,
      R.string.activity_in_app_billing__review_4 to R.string.activity_in_app_billing__reviewer_name_4,
      R.string.activity_in_app_billing__review_5 to R.string.activity_in_app_billing__reviewer_name_5,
    )

    binding.reviewsViewPager.adapter = object : RecyclerView.Adapter<BindingViewHolder<InAppBillingPageBinding>>() {
      override fun getItemCount(): Int = reviews.size

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<InAppBillingPageBinding> {
        val itemBinding = InAppBillingPageBinding.inflate(layoutInflater, parent, false)
        return BindingViewHolder(itemBinding)
      }

      override fun onBindViewHolder(holder: BindingViewHolder<InAppBillingPageBinding>, position: Int) {
        val (reviewResId, reviewerNameResId) = reviews[position]

        holder.binding.reviewTextView.setText(reviewResId)
        holder.binding.reviewerNameTextView.setText(reviewerNameResId)
      }
    }

    // Advances one review and wraps around. With 5 reviews, page 4 moves to (4 + 1) % 5 = 0. The
    // runnable never reposts itself; the next tick is scheduled when the pager returns to idle
    // after this scroll.
    autoScrollRunnable = Runnable {
      if (isFragmentGone) return@Runnable

      binding.reviewsViewPager.setCurrentItem((binding.reviewsViewPager.currentItem + 1) % binding.reviewsViewPager.adapter!!.itemCount, true)
    }

    // Idle restarts the 3-second countdown and dragging cancels it, so a tick cannot fight the
    // user's swipe. The settling state is deliberately ignored.
    binding.reviewsViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)

        when (state) {
          ViewPager2.SCROLL_STATE_IDLE -> {
            setAutoScrollEnabled(true)
          }

          ViewPager2.SCROLL_STATE_DRAGGING -> {
            setAutoScrollEnabled(false)
          }
        }
      }
    })

    // Queues the first tick. Later ticks come from the idle state in the callback above.
    setAutoScrollEnabled(true)
    //endregion

    //region Tabs
    ProductPlan.entries.forEach { productPlan ->
      val tabBinding = TabItemBinding.bind(view.findViewById(productPlan.tabResId))
      // Each tab's title comes from its enum entry, and a click routes through selectPlan like
      // every other plan change.
      tabBinding.tabTextView.setText(productPlan.titleResId)

      tabBinding.root.setOnClickListener {
        selectPlan(productPlan)
      }
    }
    //endregion

    //region Features
    binding.featuresViewPager.adapter = object : RecyclerView.Adapter<BindingViewHolder<FeaturesPageBinding>>() {
      override fun getItemCount(): Int {
        // With plans hidden only page 0 (Pro) exists, so Unlimited's pageIndex of 1 has no page.
        return if (shouldHidePurchasePlans) 1 else 2
      }

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FeaturesPageBinding> {
        val itemBinding = FeaturesPageBinding.inflate(layoutInflater, parent, false)
        return BindingViewHolder(itemBinding)
      }

      override fun onBindViewHolder(holder: BindingViewHolder<FeaturesPageBinding>, position: Int) {
        val recyclerView = holder.binding.recyclerView

        // Page 0 lays out six Pro features in a three-column grid (two rows). Page 1 lists three
        // Unlimited features vertically. The item lists are rebuilt on every bind.
        when (position) {
          0 -> {
            val items = arrayListOf(
              GridFeature(
                textResId = R.string.activity_in_app_billing__social_network_profiles,
                imageResId = R.drawable.social_profile,
              ),
              GridFeature(
                textResId = R.string.activity_in_app_billing__contacts_backup,
                imageResId = R.drawable.contact_backup,
              ),
              GridFeature(
                textResId = R.string.activity_in_app_billing__caller_id_themes,
                imageResId = R.drawable.themes_pro_icon,
              ),
              GridFeature(
                textResId = R.string.activity_in_app_billing__merge_duplicate_contacts,
                imageResId = R.drawable.merge_duplicate_contacts,
              ),
              GridFeature(
                textResId = R.string.activity_in_app_billing__remove_ads,
                imageResId = R.drawable.no_ads,
              ),
              GridFeature(
                textResId = R.string.activity_in_app_billing__full_report,
                imageResId = R.drawable.full_report,
              ),
            )

            recyclerView.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            recyclerView.adapter = GridFeaturesAdapter(fragment = this@InAppBillingPlansFragment, items = items)
          }

          1 -> {
            val items = arrayListOf(
              PremiumFeature(
                titleResId = R.string.activity_in_app_billing__unlimited__all_pro_features__title,
                descResId = R.string.activity_in_app_billing__unlimited__all_pro_features__desc,
                imageResId = R.drawable.all_pro_features,
              ),
              PremiumFeature(
                titleResId = R.string.activity_in_app_billing__unlimited__premium_sync__title,
                descResId = R.string.activity_in_app_billing__unlimited__premium_sync__desc,
                imageResId = R.drawable.premium_sync,
              ),
              PremiumFeature(
                titleResId = R.string.activity_in_app_billing__unlimited__priority_support__title,
                descResId = R.string.activity_in_app_billing__unlimited__priority_support__desc,
                imageResId = R.drawable.priority_support,
              ),
            )

            recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = PremiumFeaturesAdapter(fragment = this@InAppBillingPlansFragment, items = items)
          }
        }
      }
    }

    binding.featuresViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // A swipe selects the plan whose pageIndex matches the page. A position with no matching
        // plan is ignored.
        ProductPlan.entries.find { it.pageIndex == position }?.let {
          selectPlan(it)
        }
      }
    })

    binding.upgradeFromPremiumToUnlimitedButton.setOnClickListener {
      selectPlan(ProductPlan.Unlimited)
    }
    //endregion

    //region Features height fixer
    OneShotPreDrawListener.add(binding.featuresViewPager, FeaturesHeightMeasurer(binding.featuresViewPager, fragment = this))
    //endregion

    //region Selected plan
    if (savedInstanceState == null && (PremiumFeatures.isFullPremium() || prePurchaseScreen == PrePurchaseScreen.PREMIUM_SYNC_LOGIN_ACTIVITY)) {
      val productPlan = ProductPlan.Unlimited
      binding.featuresViewPager.setCurrentItem(productPlan.pageIndex, false)
      selectPlan(productPlan)
    }
    //endregion
  }

  private fun renderPlan(productPlan: ProductPlan) {
    // Does nothing when the view does not exist. Otherwise it redraws every plan-dependent part of
    // the screen.
    view?.let { rootView ->
      val isFullPremium = PremiumFeatures.isFullPremium()

      //region Tabs
      ProductPlan.entries.forEach {
        val tabBinding = TabItemBinding.bind(rootView.findViewById(it.tabResId))

        val isSelected = it == productPlan

        // Only the chosen tab gets bold text, the selected state and the indicator. The others are
        // reset, so switching plans clears the previous tab.
        tabBinding.tabTextView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        tabBinding.root.isSelected = isSelected
        tabBinding.tabIndicator.isVisible = isSelected

        if (isSelected) {
          // Moves the features pager (animated by default). Its page callback then calls
          // selectPlan with the same plan.
          binding.featuresViewPager.setCurrentItem(productPlan.pageIndex)
        }
      }
      //endregion

      //region Payment area
      val pricingState = this.pricingState

      // While Loading or Error, the switcher keeps its loader or error view.
      if (pricingState is PricingState.PricesState) {
        when (productPlan) {
          ProductPlan.Pro -> {
            // A full-premium user gets an upgrade button instead of a second Pro purchase.
            if (isFullPremium) {
              binding.viewSwitcher.displayChildByIdAnimated(R.id.upgradeFromPremiumToUnlimitedButton)
            } else {
              binding.viewSwitcher.displayChildByIdAnimated(R.id.purchaseContainer)

              val price = pricingState.premiumPrice
              // The offer shows only when the price contains a digit. "$4.99" passes, while a
              // blank, null or digit-free price hides the line.
              if (price.isNullOrBlank() || !price.any { it.isDigit() }) {
                binding.offerTextView.isVisible = false
              } else {
                binding.offerTextView.isVisible = true
                // The gift-day count from RemoteConfig and the price fill the string, which is
                // parsed as HTML.
                binding.offerTextView.text = HtmlCompat.fromHtml(
                  getString(R.string.activity_premium_sync__login__got_results_offer_desc, RemoteConfig.instance.giftDurationIntervalDays, price),
                  HtmlCompat.FROM_HTML_MODE_LEGACY,
                )
              }
            }
          }

          ProductPlan.Unlimited -> {
            binding.viewSwitcher.displayChildByIdAnimated(R.id.purchaseContainer)

            val price = pricingState.unlimitedPrice
            if (price.isNullOrBlank() || !price.any { it.isDigit() }) {
              binding.offerTextView.isVisible = false
            } else {
              binding.offerTextView.isVisible = true
              // Full-premium users see upgrade wording; everyone else sees purchase wording.
              binding.offerTextView.text = if (isFullPremium) {
                getString(R.string.activity_in_app_billing__upgrade_from_premium_to_unlimited_plan_offer, price)
              } else {
                getString(R.string.activity_in_app_billing__purchase_unlimited_plan_offer, price)
              }
            }
          }
        }
      }
      //endregion

      //region Texts
      when (productPlan) {
        ProductPlan.Pro -> {
          // Only full premium on Pro hides the reviews and shows the member indicator. Every other
          // branch restores the reviews and hides the indicator.
          if (isFullPremium) {
            binding.titleTextView.setText(R.string.activity_in_app_billing__premium_plan_page__already_premium__title)
            binding.premiumMemberIndicatorView.isVisible = true
            binding.reviewsViewPager.isVisible = false
            binding.descTextView.setText(R.string.activity_in_app_billing__premium_plan_page__already_premium__desc)
          } else {
            binding.descTextView.text = getString(R.string.activity_in_app_billing__purchase_dialog__desc, RemoteConfig.instance.giftDurationIntervalDays)
            binding.titleTextView.setText(R.string.activity_in_app_billing__purchase_dialog__title)
            binding.premiumMemberIndicatorView.isVisible = false
            binding.reviewsViewPager.isVisible = true
          }
        }

        ProductPlan.Unlimited -> {
          binding.titleTextView.setText(R.string.activity_in_app_billing__unlimited_plan_page__title)
          binding.descTextView.setText(
            if (isFullPremium) R.string.activity_in_app_billing__unlimited_plan_page__already_premium__desc else R.string.activity_in_app_billing__unlimited_plan_page__desc
          )

          binding.premiumMemberIndicatorView.isVisible = false
          binding.reviewsViewPager.isVisible = true
        }
      }
      //endregion
    }
  }

  private fun selectPlan(value: ProductPlan) {
    // Stored before rendering, so the purchase listener and onSaveInstanceState see the new plan.
    this.selectedPlan = value
    renderPlan(value)
  }

  private fun setAutoScrollEnabled(value: Boolean) {
    autoScrollEnabled = value

    autoScrollRunnable?.let {
      // Clearing first keeps at most one tick queued. Enabling again restarts the full 3000 ms
      // wait instead of adding a second tick.
      handler.removeCallbacks(it)

      if (value) {
        handler.postDelayed(it, 3000L)
      }
    }
  }

  /**
   * Sizes the features pager to its tallest page, since pager pages of different heights would
   * otherwise clip or leave gaps. Each page is inflated and bound into a throwaway holder,
   * measured at the pager's exact width with unbounded height, and the maximum is kept. For
   * example, pages of 300 px and 420 px give a pager 420 px tall.
   */
  private class FeaturesHeightMeasurer(private val view: View, private val fragment: InAppBillingPlansFragment) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
      var measuredHeight = 0

      for (i in 0 until fragment.binding.featuresViewPager.adapter!!.itemCount) {
        // View type 0 is the only one the features adapter uses. The cast erases the binding type
        // so the generic bindViewHolder accepts the holder.
        val dummyHolder: RecyclerView.ViewHolder = fragment.binding.featuresViewPager.adapter!!.createViewHolder(fragment.binding.featuresViewPager, 0)
        (fragment.binding.featuresViewPager.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(dummyHolder, i)

        val dummyView: View = dummyHolder.itemView
        dummyView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        val viewWidth = fragment.binding.featuresViewPager.width

        dummyView.measure(
          /* widthMeasureSpec = */ View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
          /* heightMeasureSpec = */ View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val thisPageHeight = dummyView.measuredHeight
        // Set back to MATCH_PARENT because ViewPager2 requires its pages to fill the pager.
        dummyView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        if (thisPageHeight > measuredHeight) {
          measuredHeight = thisPageHeight
        }
      }

      // Writes the height directly into the pager's layout params; the pre-draw pass then lays out
      // with it.
      fragment.binding.featuresViewPager.layoutParams.height = measuredHeight
    }
  }

  /**
   * Row data for the Unlimited feature list on page 1.
   */
  class PremiumFeature(
    @StringRes val titleResId: Int,
    @StringRes val descResId: Int,
    @DrawableRes val imageResId: Int,
  )

  private class PremiumFeaturesAdapter(private val fragment: InAppBillingPlansFragment, private val items: ArrayList<PremiumFeature>) :
    RecyclerView.Adapter<BindingViewHolder<FeaturesListItemBinding>>() {
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<FeaturesListItemBinding>, position: Int) {
      val feature = items[position]
      holder.binding.imageView.setImageResource(feature.imageResId)
      holder.binding.titleTextView.setText(feature.titleResId)
      holder.binding.descTextView.setText(feature.descResId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FeaturesListItemBinding> {
      // Inflates with the owning fragment's layoutInflater, which is why the adapter holds the
      // fragment.
      val itemBinding = FeaturesListItemBinding.inflate(fragment.layoutInflater, parent, false)
      return BindingViewHolder(itemBinding)
    }
  }

  /**
   * Cell data for the Pro feature grid on page 0.
   */
  class GridFeature(
    @StringRes val textResId: Int,
    @DrawableRes val imageResId: Int,
  )

  private class GridFeaturesAdapter(private val fragment: InAppBillingPlansFragment, private val items: ArrayList<GridFeature>) :
    RecyclerView.Adapter<BindingViewHolder<FeaturesGridItemBinding>>() {
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<FeaturesGridItemBinding>, position: Int) {
      val feature = items[position]
      holder.binding.imageView.setImageResource(feature.imageResId)
      holder.binding.textView.setText(feature.textResId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FeaturesGridItemBinding> {
      val itemBinding = FeaturesGridItemBinding.inflate(fragment.layoutInflater, parent, false)
      return BindingViewHolder(itemBinding)
    }
  }

  /**
   * Function object handed to the viewBinding delegate to bind the root view.
   */
  private object ActivityBindingFactory : (View) -> ActivityInAppBillingBinding {
    override fun invoke(view: View): ActivityInAppBillingBinding {
      return ActivityInAppBillingBinding.bind(view)
    }
  }
}
