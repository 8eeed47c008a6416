/*
 * Hosts the free gift flow in one fragment container. On first creation it shows the chooser
 * fragment when FreeGiftHelper reports the threshold reached, and the legacy SMS fragment
 * otherwise; after a recreation the fragment manager restores the fragment that was there. Every
 * fragment is added under the same tag, so back handling can find whichever one is showing, and
 * replaceFragmentWithAnimation swaps in a new chooser with slide animations.
 */
package com.dormezo.activities.free_gift_via_sms

import android.os.Bundle
import androidx.annotation.UiThread
import androidx.appcompat.R
import androidx.fragment.app.commit
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.ui.binding.FreeGiftViaSmsBinding
import app.freegift.FreeGiftChooserFragment
import app.freegift.FreeGiftHelper
import app.freegift.FreeGiftSmsLegacyFragment
import permissions.PermissionGroup
import app.listing.util.BaseBindingFragment
import app.listing.util.ViewBindingDelegates
import app.util.StatusBarUtils
import java.util.EnumSet

class FreeGiftViaSmsActivity : TrackableBaseActionBarActivity() {

    companion object

    /**
     * Kept as a separate Lazy so the layout is inflated on first access through the delegate
     * below; NONE skips locking, so binding must only be read from the main thread.
     */
    private val bindingLazy = lazy(LazyThreadSafetyMode.NONE) { FreeGiftViaSmsBinding.inflate(layoutInflater) }
    private val binding: FreeGiftViaSmsBinding by bindingLazy

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> = EnumSet.of(PermissionGroup.CONTACTS)

    override fun onBackPressed() {
        // This tag matches the one used in both replace calls below, so it finds whichever
        // fragment is currently in the container.
        val currentFragment = supportFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_TAG")

        // the current fragment may consume the back press itself
        if (
            currentFragment !is BaseBindingFragment
            || !currentFragment.onBackPressed()
        ) super.onBackPressed()
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        // Passing binding here is its first read, which inflates the layout before the toolbar is
        // taken from it.
        ViewBindingDelegates.bindTo(this, binding)
        StatusBarUtils.setStatusBarColorFromAttr(R.attr.colorBackgroundFloating, this, true, false)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A non-null state means the fragment manager has already restored the previous fragment,
        // and replacing it would throw away that fragment's state.
        if (savedInstanceState == null) {
            val fragment = if (FreeGiftHelper.isThresholdReached()) {
                FreeGiftChooserFragment()
            } else {
                FreeGiftSmsLegacyFragment()
            }

            supportFragmentManager.commit {
                replace(
                    com.dormezo.syncmeapp.R.id.fragmentContainer,
                    fragment,
                    "CURRENT_FRAGMENT_TAG"
                )
            }
        }
    }

    /**
     * Replaces whatever fragment is showing with a new chooser that slides in from the right while
     * the old one leaves to the left; the shared tag keeps onBackPressed able to find it.
     */
    fun replaceFragmentWithAnimation() {
        supportFragmentManager.commit {
            setCustomAnimations(
                com.dormezo.syncmeapp.R.anim.slide_in_and_fade_in_from_right,
                com.dormezo.syncmeapp.R.anim.slide_out_and_fade_out_to_left,
                com.dormezo.syncmeapp.R.anim.slide_in_and_fade_in_from_left,
                com.dormezo.syncmeapp.R.anim.slide_out_and_fade_out_to_right
            )
                .replace(
                    com.dormezo.syncmeapp.R.id.fragmentContainer,
                    FreeGiftChooserFragment(),
                    "CURRENT_FRAGMENT_TAG"
                )
        }
    }
}
