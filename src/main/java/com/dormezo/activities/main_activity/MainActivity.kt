package com.dormezo.activities.main_activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import androidx.annotation.StringRes
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import app.dialogs.RateUsDialogFragment
import app.prefs.AppPreferences
import app.ui.binding.ActivityMainBinding
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.activities.main_activity.fragment_history.HistoryFragment
import com.dormezo.activities.main_activity.fragment_favorites.FavoritesFragment
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment
import com.dormezo.activities.main_activity.fragment_block.BlockFragment
import com.dormezo.activities.main_activity.fragment_sync_contacts.SyncContactsFragment
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.mecard_activity.MeCardActivity
import com.dormezo.ads.interstitials.InterstitialAdsManager
import com.dormezo.ads.ad_consent.AdConsentManager
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.syncmeapp.R

/**
 * The main screen: the tab fragments in the content frame, a bottom bar to switch between them and the drawer.
 * Start it with an intent passed through [prepareIntent] to open a given screen.
 */
class MainActivity : TrackableBaseActionBarActivity(), DrawerFragment.IMenuStateListener {

    /** One bottom-bar tab: the screens it shows and how to create its fragment. */
    private class Tab(@StringRes val title: Int, val screens: Set<MainActivityScreen>, val create: () -> MainActivityFragment)

    /** The tabs, in bottom-bar order. Each tab fragment joins here as it comes into the build. */
    private val tabs = listOf<Tab>(
        Tab(R.string.tab_title__history, setOf(MainActivityScreen.HISTORY)) { HistoryFragment() },
        Tab(R.string.tab_title__favorites, setOf(MainActivityScreen.FAVORITES)) { FavoritesFragment() },
        Tab(R.string.tab_title__contacts, setOf(MainActivityScreen.ALL_CONTACTS, MainActivityScreen.BIRTHDAYS)) { ContactsFragment() },
        Tab(R.string.tab_title__spam, setOf(MainActivityScreen.BLOCK_LIST, MainActivityScreen.TOP_SPAMMERS)) { BlockFragment() },
        Tab(R.string.tab_title__sync_contacts, setOf(MainActivityScreen.CONTACTS_SYNC)) { SyncContactsFragment() },
    )

    lateinit var binding: ActivityMainBinding
        private set

    private var currentTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments restored by super.onCreate (the drawer) borrow the binding as they attach.
        binding = ActivityMainBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(binding.root)

        tabs.forEachIndexed { index, tab -> binding.bottomNavigationView.menu.add(Menu.NONE, index, index, tab.title) }
        binding.bottomNavigationView.setOnItemSelectedListener { item -> if (item.itemId != currentTab) showTab(item.itemId); true }

        // The drawer has no view of its own: it works on this activity's binding.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(DrawerFragment(), DRAWER_TAG).commitNow()
        (supportFragmentManager.findFragmentByTag(DRAWER_TAG) as DrawerFragment).setStateListener(this)

        ViewModelProvider(this)[MainActivityViewModel::class.java].init()

        currentTab = savedInstanceState?.getInt(STATE_CURRENT_TAB, -1) ?: -1
        handleIntent(intent, savedInstanceState == null)
        if (savedInstanceState == null) AdConsentManager.showConsentDialogWhenDoneIfNeeded(this, 10_000, null) {
            AnalyticsService.trackAdConsentDialogResult(AnalyticsService.PreAdConsentDialog.MainActivityWhenStarted, AdConsentManager.isProbablyPersonalizedAd(this))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent, true)
    }

    override fun onResume() {
        super.onResume()
        // The lifecycle is STARTED here (not yet in onStart), as showInterstitialIfNeeded requires.
        InterstitialAdsManager.showInterstitialIfNeeded(this, lifecycle, InterstitialAdsManager.Screen.MAIN)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_TAB, currentTab)
        super.onSaveInstanceState(outState)
    }

    private fun handleIntent(intent: Intent, isNewLaunch: Boolean) {
        @Suppress("DEPRECATION")
        val screen = intent.getSerializableExtra(EXTRA_SCREEN) as MainActivityScreen?
        val tabIndex = tabs.indexOfFirst { screen != null && screen in it.screens }
        when {
            tabIndex >= 0 && (isNewLaunch || currentTab < 0) -> showTab(tabIndex, screen)
            currentTab < 0 && tabs.isNotEmpty() -> showTab(0)
        }
        // The me-card has its own screen (Splash's deep link, the failed-save notification).
        if (isNewLaunch && screen == MainActivityScreen.ME_CARD)
            startActivity(Intent(this, MeCardActivity::class.java))
        if (!isNewLaunch) return
        if (intent.getBooleanExtra(EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG, false)) {
            intent.removeExtra(EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG)
            MainActivitySummaryDialogFragment.show(this, intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_NOTIFICATION, false), AppPreferences.numberOfContactsUpdatedLastSync)
        }
        // Set by ReferralGCMHandler's notification.
        if (intent.getBooleanExtra("extra_from_friend_invite_gift_grant_notification", false)) {
            intent.removeExtra("extra_from_friend_invite_gift_grant_notification")
            MainActivityGiftFromInvitingFriendsDialogFragment.show(this, intent.getLongExtra("extra_from_friend_invite_gift_grant_notification_expiration_time", 0L))
        } else if (!CallerIdActivatedDialogFragment.showIfNeeded(this)) {
            // Closing the caller-ID dialog leads on to this one by itself.
            MainActivityGiftFromBeingInvitedDialogFragment.showIfNeeded(this, true)
        }
    }

    /** Shows the tab at [index] (its fragment is created once and kept), and the page [screen] in it. */
    private fun showTab(index: Int, screen: MainActivityScreen? = null) {
        if (index !in tabs.indices) return
        val fragmentManager = supportFragmentManager
        val tag = TAB_TAG_PREFIX + index
        val fragment = fragmentManager.findFragmentByTag(tag) as MainActivityFragment? ?: tabs[index].create()
        val transaction = fragmentManager.beginTransaction()
        tabs.indices.filter { it != index }.forEach { other ->
            fragmentManager.findFragmentByTag(TAB_TAG_PREFIX + other)?.let { transaction.hide(it) }
        }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(binding.fragmentContainer.id, fragment, tag)
        if (index != currentTab) currentMainFragment()?.onBeforeSwitchingToFragment(fragment)
        transaction.commitNow()
        currentTab = index
        fragmentManager.fragments.filterIsInstance<MainActivityFragment>().forEach { it.onSwitchedToFragment(fragment) }
        if (binding.bottomNavigationView.selectedItemId != index) binding.bottomNavigationView.selectedItemId = index
        fragment.setPage(screen)
    }

    private fun currentMainFragment(): MainActivityFragment? =
        supportFragmentManager.findFragmentByTag(TAB_TAG_PREFIX + currentTab) as MainActivityFragment?

    /** Called by the tabs' sync buttons. */
    fun onRequestedToSync() {
        startActivity(Intent(this, SyncActivity::class.java))
    }

    /** Called when the sync summary dialog is closed. */
    fun onSummeryDialogClosed() {
        if (!AppPreferences.hasRatedUs) RateUsDialogFragment.showNew(this, null)
    }

    /** The drawer's open, closed and slide states; the tabs' toolbars follow the drawer through their own toggles. */
    override fun onMenuStateChange(newState: DrawerFragment.MenuState, value: Float) {}

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawer(GravityCompat.START)
            currentMainFragment()?.onBackPressed() == true -> {}
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean =
        currentMainFragment()?.onKeyLongPress(keyCode, event) == true || super.onKeyLongPress(keyCode, event)

    companion object {
        private const val EXTRA_SCREEN = "EXTRA_SCREEN"
        private const val EXTRA_LAUNCHED_FROM_NOTIFICATION = "EXTRA_LAUNCHED_FROM_NOTIFICATION"
        private const val EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG = "EXTRA_SHOW_SYNC_UPDATES_SUMMARY_DIALOG"
        private const val STATE_CURRENT_TAB = "STATE_CURRENT_TAB"
        private const val DRAWER_TAG = "main_drawer"
        private const val TAB_TAG_PREFIX = "main_tab_"

        /** Marks [intent] (for MainActivity) to open [screen]; [isLaunchedFromNotification] tells where it comes from. */
        @JvmStatic
        fun prepareIntent(intent: Intent, isLaunchedFromNotification: Boolean, screen: MainActivityScreen?): Intent =
            intent.putExtra(EXTRA_LAUNCHED_FROM_NOTIFICATION, isLaunchedFromNotification).putExtra(EXTRA_SCREEN, screen)
    }
}
