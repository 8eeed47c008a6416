/*
 * A screen that hosts a network-choosing fragment and offers a Next menu action. Next reports the
 * social network types through analytics and returns RESULT_OK. The fragment is looked up by tag,
 * so a recreated activity reuses the restored instance. Toggles in the fragment invalidate the
 * menu, so Next's visibility is recomputed. A SYNC_STARTED event closes the screen. A reduced-mode
 * extra hides Next and shows a different title.
 */
package com.dormezo.activities.networks_chooser_activity

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.UiThread
import app.ui.binding.NetworksChooserBinding
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.events.AppEvent
import app.events.EventBus
import app.listing.util.applyBinding
import app.sync.manager.SocialNetworkManagers
import com.dormezo.sync.events.SyncEventType
import app.util.StatusBarUtils
import app.util.resolveColor
import app.util.setClickCallback

class NetworksChooserActivity : TrackableBaseActionBarActivity() {

    companion object {
        /**
         * The same tag is used for both lookup and add, so recreation never adds a second
         * fragment.
         */
        private val fragmentTag = NetworksChooserFragment::class.java.canonicalName!!
    }

    /**
     * Lazy with no synchronisation, since it is only reached from lifecycle callbacks.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { NetworksChooserBinding.inflate(layoutInflater) }
    private var networksFragment: NetworksChooserFragment? = null

    /**
     * Whether this runs in reduced mode, read from the boolean extra of the caller intent.
     */
    private var isReducedMode = false

    /**
     * Tracks the chosen networks and finishes with a successful result.
     */
    private fun finishWithSelection() {
        // The keys are joined by commas; for example, two types X and Y give "X,Y". An empty map
        // gives an empty string.
        val contactSyncerSocialNetworksMap = SocialNetworkManagers.getSocialNetworksByType().keys
        val socialNetworksStringBuilder = StringBuilder()
        for (socialNetworkType in contactSyncerSocialNetworksMap) {
            if (socialNetworksStringBuilder.isNotEmpty()) {
                socialNetworksStringBuilder.append(",")
            }

            socialNetworksStringBuilder.append(socialNetworkType.name)
        }

        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.PRESSED_ON_NEXT_IN_NETWORK_CHOOSER, socialNetworksStringBuilder.toString())

        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The event content is ignored. Any SYNC_STARTED event finishes the activity.
     */
    private fun finishOnSyncDone(@Suppress("UNUSED_PARAMETER") event: AppEvent) {
        finish()
    }

    private fun onNetworkToggled(@Suppress("UNUSED_PARAMETER") socialNetworkType: SocialNetworkType?, @Suppress("UNUSED_PARAMETER") isChecked: Boolean) {
        // Makes the menu rebuild, so Next's visibility reflects the current networks.
        invalidateOptionsMenu()
    }

    @UiThread
    override fun onBackPressed() {
        // The fragment gets the first chance to consume back, but only while it is attached.
        if (networksFragment?.isAdded == true && networksFragment!!.onBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //do not show the "Next" button if we are in reduced-mode
        if (isReducedMode) {
            return true
        }

        menu.add(0, R.id.activity_networks_chooser__nextMenuItem, 0, R.string.next).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setClickCallback { finishWithSelection() }
            // Next is hidden while no social networks are present.
            isVisible = SocialNetworkManagers.getSocialNetworksByType().isNotEmpty()
        }

        return true
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        applyBinding(binding)

        window.setBackgroundDrawable(ColorDrawable(resolveColor(R.color.grayWindowBackgroundOrNormalWindowBackgroundOnDark)))

        // Bound to the lifecycle, so the subscription ends together with the activity.
        EventBus.bindToLifecycle(lifecycle, ::finishOnSyncDone, SyncEventType.SYNC_STARTED)

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        this.networksFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as NetworksChooserFragment?
        if (this.networksFragment == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // Forwards the caller's extras, including the reduced-mode flag, as the fragment
            // arguments.
            this.networksFragment = NetworksChooserFragment().apply { arguments = intent.extras }
            transaction.add(R.id.fragmentContainer, this.networksFragment!!, fragmentTag).commit()
        }
        // The listener is set on every creation, whether the fragment is new or restored.
        this@NetworksChooserActivity.networksFragment!!.setNetworkStatusListener { socialNetworkType: SocialNetworkType?, isChecked: Boolean -> onNetworkToggled(socialNetworkType, isChecked) }
        isReducedMode = intent.getBooleanExtra("EXTRA_IS_REDUCED_MODE", false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isReducedMode) {
            supportActionBar!!.setTitle(R.string.accounts)
        } else {
            // Tracked only on first creation, not when recreated from saved state.
            if (savedInstanceState == null) {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.OPENED_NETWORK_CHOOSER_FOR_SYNCING)
            }
        }
    }

}
