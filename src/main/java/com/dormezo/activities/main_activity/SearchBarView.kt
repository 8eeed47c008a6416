/*
 * Provides the main screen's top bar: a toolbar with a drawer toggle, a tappable search text and a
 * premium button. Each constructor inflates the same layout under the AppTheme_MainActivity theme
 * and turns off clipping, but nothing is wired until initialize() is called. initialize() links
 * the toolbar to the activity's drawer. It also registers a lifecycle observer that keeps the
 * drawer listener attached only between start and stop, and that refreshes the premium button's
 * visibility on each resume.
 */
package com.dormezo.activities.main_activity

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ui.binding.ActivityMainSearchBarBinding
import app.util.setDrawablesRelativeRes
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.purchases.PurchasesActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.ui.DrawerLayoutView

class SearchBarView : FrameLayout {
    /**
     * Set by whichever constructor runs; all three inflate the layout with this view as its
     * parent.
     */
    private val binding: ActivityMainSearchBarBinding

    constructor(context: Context) : super(context) {
        // The themed wrapper makes the inflated children use the main activity style, whatever
        // theme the given context carries. Clipping is turned off so children may draw outside
        // their bounds.
        binding = ActivityMainSearchBarBinding.inflate(LayoutInflater.from(ContextThemeWrapper(getContext(), R.style.AppTheme_MainActivity)), this)
        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ActivityMainSearchBarBinding.inflate(LayoutInflater.from(ContextThemeWrapper(getContext(), R.style.AppTheme_MainActivity)), this)
        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = ActivityMainSearchBarBinding.inflate(LayoutInflater.from(ContextThemeWrapper(getContext(), R.style.AppTheme_MainActivity)), this)
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Must be called after the activity's layout containing activity_main__drawerLayout is set, or
     * the !! below throws. Each call creates another toggle and adds another lifecycle observer,
     * so a second call registers a second drawer listener.
     */
    fun initialize(
            activity: AppCompatActivity,
            fragment: Fragment?,
            @StringRes searchTextResId: Int,
            @DrawableRes searchIconResId: Int = 0,
            prePurchaseScreen: PrePurchaseScreen,
            onSearchClickListener: OnClickListener
    ) {
        binding.searchTextView.setText(searchTextResId)
        binding.searchTextView.setDrawablesRelativeRes(searchIconResId)
        binding.premiumButton.setOnClickListener {
            // Taps are ignored unless the activity is at least RESUMED, so nothing is started
            // while it is pausing or not yet shown. Users without full premium go to the billing
            // screen with prePurchaseScreen, and full premium users go to their purchases.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                if (!PremiumFeatures.isFullPremium()) {
                    context.startActivity(InAppBillingActivity.createIntent(context, prePurchaseScreen))
                } else {
                    context.startActivity(Intent(context, PurchasesActivity::class.java))
                }
            }
        }
        binding.searchTextView.setOnClickListener(onSearchClickListener)

        val drawer = activity.findViewById<DrawerLayoutView>(R.id.activity_main__drawerLayout)!!
        val toggle = ActionBarDrawerToggle(activity, drawer, binding.toolbar, R.string.open_drawer, R.string.close_drawer)

        // When a fragment is given, the observer follows the fragment's lifecycle instead of the
        // activity's.
        val lifeCycle = fragment?.lifecycle ?: activity.lifecycle
        lifeCycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // Checked on every resume so the button hides once full premium is held, for
                // example after returning from the billing screen.
                binding.premiumButton.visibility = if (!PremiumFeatures.isFullPremium()) View.VISIBLE else View.GONE
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                drawer.addDrawerListener(toggle)
                // Calling syncState after adding the listener aligns the toggle icon with the
                // drawer's current open or closed state.
                toggle.syncState()
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                // Removed on stop so the drawer does not call the toggle while the host is not
                // started; onStart adds it back.
                drawer.removeDrawerListener(toggle)
            }
        })
    }
}
