/*
 * Runs the manual sync screen once contacts permissions are granted. It inflates the layout, keeps
 * the screen on and swaps fragments into one container under a single shared tag. On a fresh start
 * it first tries to launch one social network update screen, rotating through Facebook, LinkedIn
 * and Instagram so each launch begins after the network stored last time. The sync fragment is
 * shown only when no such screen is launched, or after that screen returns. The back key goes to
 * the top fragment first, and stopSync stops the sync and closes the activity.
 */
package com.dormezo.activities.sync

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.appcompat.R
import androidx.fragment.app.Fragment
import app.listing.util.ViewBindingDelegates
import app.permissions.groups.ContactsGroup
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.SyncActivityBinding
import app.util.StatusBarUtils
import com.dormezo.activities.sync.fragment.OnBackPressListener
import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.base.api.INoAccessManager
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import permissions.PermissionGroup
import sync.SyncManager
import java.util.EnumSet

class SyncActivity : TrackableBaseActionBarActivity() {

    /**
     * Created or reused in onCreateWithAllPermissionsGiven; the !! uses in the other methods
     * assume that method has already run.
     */
    private var syncFragment: SyncFragment? = null
    val binding by lazy(LazyThreadSafetyMode.NONE) { SyncActivityBinding.inflate(layoutInflater) }

    /**
     * Finds the fragment by the tag that every showFragment call uses, so it returns whatever was
     * last placed in the container.
     */
    val topFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(TOP_FRAGMENT)

    /**
     * Returns true when it started an update screen, which tells the caller not to show the sync
     * fragment yet.
     */
    private fun showSocialNetworkFriendsIfNeeded(): Boolean {
        val socialNetworkIntroList = ArrayList<SocialNetworkType>()
        socialNetworkIntroList.add(SocialNetworkType.FACEBOOK)
        socialNetworkIntroList.add(SocialNetworkType.LINKEDIN)
        socialNetworkIntroList.add(SocialNetworkType.INSTAGRAM)

        val lastSocialNetworkUpdatedStr = AppPreferences.lastSocialNetworkUpdatedSync
        val lastSocialNetworkUpdated = if (lastSocialNetworkUpdatedStr == null) null else SocialNetworkType.getNetworkTypeFromNetworkTypeStr(lastSocialNetworkUpdatedStr)
        // Starts one past the stored network and wraps around: if LINKEDIN was stored (index 1),
        // the loop begins at INSTAGRAM (index 2) and then goes to FACEBOOK. A stored type not in
        // the list gives indexOf -1, so the loop starts at index 0.
        var currentNetworkType: SocialNetworkType = if (lastSocialNetworkUpdated == null) socialNetworkIntroList[0] else socialNetworkIntroList[(socialNetworkIntroList.indexOf(lastSocialNetworkUpdated) + 1) % socialNetworkIntroList.size]
        var i = 0
        val n = socialNetworkIntroList.size
        // Checks each of the three networks at most once, because i passes the test at 0, 1 and 2
        // and fails at 3.
        while (i++ < n) {
            if (SocialNetworkManagers.isManagerActive(currentNetworkType)) {
                val manager: SMSNManager<*, *, *>? = SocialNetworkManagers.getManager(currentNetworkType)

                if (manager is INoAccessManager) {
                    val intent = manager.getUpdateIntentIfNeeded(this)
                    if (intent != null) {
                        // Saved before launching so that the next call rotates past this network.
                        AppPreferences.lastSocialNetworkUpdatedSync = currentNetworkType.socialNetworkTypeStr
                        startActivityForResult(intent, REQUEST_CODE_SN)
                        return true
                    }
                }
            }
            currentNetworkType = socialNetworkIntroList[(socialNetworkIntroList.indexOf(currentNetworkType) + 1) % socialNetworkIntroList.size]
        }
        return false
    }

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> =
        ContactsGroup.getPermissions()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        ViewBindingDelegates.setContentView(this, binding)
        setSupportActionBar(binding.toolbar)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        StatusBarUtils.setStatusBarColorFromAttr(R.attr.colorBackgroundFloating, this, true, false)
        supportActionBar!!.hide()

        val top = topFragment
        // Reuses a SyncFragment the fragment manager restored, so a recreated activity keeps the
        // same instance.
        syncFragment = if (top !is SyncFragment) SyncFragment() else top

        // After recreation the fragment manager restores the container itself, so nothing is shown
        // here. On a fresh start the sync fragment waits if an update screen was launched.
        if (savedInstanceState == null && !showSocialNetworkFriendsIfNeeded()) {
            showFragment(syncFragment!!)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result from the update screen, including a cancel, moves on to the sync fragment.
        if (requestCode == REQUEST_CODE_SN) {
            showFragment(syncFragment!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isSystemAlertPermissionRequired(): Boolean {
        return ContactsGroup.requiresOverlay()
    }

    fun showFragment(fragmentToShow: Fragment) {
        val backStackCount = supportFragmentManager.backStackEntryCount

        val transaction = supportFragmentManager.beginTransaction()
        // The first fragment appears without animation; later ones slide in from the right, and
        // the pop animations reverse the direction on back.
        if (backStackCount > 0)
            transaction.setCustomAnimations(com.dormezo.syncmeapp.R.anim.slide_in_and_fade_in_from_right, com.dormezo.syncmeapp.R.anim.slide_out_and_fade_out_to_left, com.dormezo.syncmeapp.R.anim.slide_in_and_fade_in_from_left, com.dormezo.syncmeapp.R.anim.slide_out_and_fade_out_to_right)

        // commitAllowingStateLoss lets this run from onActivityResult or event callbacks after
        // state has been saved, but such a transaction may be lost if the activity is then
        // recreated.
        transaction.replace(com.dormezo.syncmeapp.R.id.fragmentContainer, fragmentToShow, TOP_FRAGMENT).addToBackStack(TOP_FRAGMENT).commitAllowingStateLoss()
    }

    fun showSyncFragmentAfterDoneMatching() {
        // Sets the flag on the same instance before it goes back into the container.
        syncFragment!!.setDoneMatching(true)
        showFragment(syncFragment!!)
    }

    fun stopSync() {
        CrashReporter.logEvent(CrashReporter.AnalyticsEvent.STOPPED_MANUAL_SYNC)
        SyncManager.getInstance().stop()
        finish()
    }

    override fun onBackPressed() {
        // A top fragment that implements OnBackPressListener takes over back handling completely,
        // and super is not called.
        val onBackPressListener = topFragment as? OnBackPressListener

        if (onBackPressListener == null)
            super.onBackPressed()
        else
            onBackPressListener.onBackPressed()
    }

    companion object {
        private const val TOP_FRAGMENT = "TOP_FRAGMENT"
        private const val REQUEST_CODE_SN = 9001
    }
}
