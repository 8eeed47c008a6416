/*
 * Hosts a single fragment that is either a login screen or a fetching screen, picked by whether
 * unlimited premium is active. A list of priority phone strings is taken from BrataLorManager,
 * kept across recreation through the saved state, and removed from the manager once the activity
 * is finished for good. The fragment choice runs again on every onStart and whenever the billing
 * screen opened by startPurchaseFlow returns. A completed purchase therefore swaps the login
 * fragment for the fetching one.
 */
package com.dormezo.activities.premium_sync_login

import android.content.Intent
import android.os.Bundle
import androidx.annotation.UiThread
import app.bratalor.login.BrataLorFetchingFragment
import app.bratalor.login.BrataLorLoginFragment
import app.util.StatusBarUtils
import app.util.isActivityInvalid
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

class BrataLorLoginActivity : TrackableBaseActionBarActivity(R.layout.fragment_container) {
    companion object {
        /**
         * Used as the tag of the one hosted fragment, so showAppropriateFragment can find
         * whichever of the two fragments is currently shown.
         */
        private val canonicalName = BrataLorLoginActivity::class.java.canonicalName!!
    }

    private var priorityPhones: ArrayList<String>? = null

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        // A fresh start takes the list from BrataLorManager. A recreation restores it from the
        // saved state and writes it back into the manager, because the manager's in-memory value
        // is lost if the process was killed. If nothing was saved, both end up null.
        if (savedInstanceState == null) {
            priorityPhones = BrataLorManager.priorityPhones
            AnalyticsService.trackBrataLorEvent(AnalyticsService.BrataLorEvent.SHOWN_PREMIUM_SYNC_LOGIN_ACTIVITY)
        } else {
            priorityPhones = savedInstanceState.getStringArrayList("SAVED_STATE_PRIORITY_PHONES")
            BrataLorManager.priorityPhones = priorityPhones
        }
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change keeps the list in the manager, since the recreated activity
        // restores the same list from its saved state; only a real finish clears it.
        if (!isChangingConfigurations) {
            BrataLorManager.priorityPhones = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no list, nothing is saved, so a recreation reads null back and sets the manager to
        // null.
        if (priorityPhones != null) {
            outState.putStringArrayList("SAVED_STATE_PRIORITY_PHONES", priorityPhones!!)
        }
    }

    override fun onStart() {
        super.onStart()
        showAppropriateFragment()
    }

    private fun showAppropriateFragment() {
        // Stops fragment transactions on an activity that isActivityInvalid reports as unusable.
        if (isActivityInvalid) {
            return
        }
        val currentFragment = supportFragmentManager.findFragmentByTag(canonicalName)
        if (PremiumFeatures.isUnlimitedPremium()) {
            // The fragment is replaced only when none is shown or the wrong kind is shown, so
            // repeated onStart calls leave a correct fragment and its state untouched.
            if (currentFragment == null || currentFragment is BrataLorLoginFragment) {

                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentContainer, BrataLorFetchingFragment(), canonicalName)
                transaction.commit()
            }
        } else {
            if (currentFragment == null || currentFragment is BrataLorFetchingFragment) {

                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentContainer, BrataLorLoginFragment(), canonicalName)
                transaction.commit()
            }
        }
    }

    fun startPurchaseFlow() {
        startActivityForResult(
            InAppBillingActivity.createIntent(this, PrePurchaseScreen.PREMIUM_SYNC_LOGIN_ACTIVITY),
            1
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored: a cancelled or failed purchase re-runs the same premium
        // check and leaves the login fragment in place.
        if (requestCode == 1) {
            showAppropriateFragment()
        }
    }
}
