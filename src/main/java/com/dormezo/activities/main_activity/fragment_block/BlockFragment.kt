/*
 * Runs the block screen, which shows one of three views depending on permissions and settings: a
 * prompt asking for permissions, a notice that caller ID is unavailable, or the main content.
 * onResume decides which view to show. The permission flow then moves through onActivityResult,
 * from the terms screen to the permission dialog to the overlay permission, and ends in
 * onGrantedAllNeededPermissions. The content is a two-tab ViewPager2 (top spammers, block list)
 * with a floating menu whose buttons open dialogs for adding blocked entries. setPage requests
 * that arrive before the pager exists are kept in slidingMenuItemToGoTo and applied once the
 * content view is shown.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.dormezo.activities.main_activity.MainActivityFragment
import com.dormezo.activities.main_activity.MainActivityScreen
import com.dormezo.activities.main_activity.fragment_block.activity_spammers_search.SpammersSearchActivity
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.activities.system_alert_permission.SystemAlertPermissionActivity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.syncmeapp.R
import app.ui.binding.FragmentBlockBinding
import com.dormezo.ui.DrawerLayoutView
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import app.display.displayChildByIdAnimated
import lifecycle.LifecycleEvent
import app.contacts.util.NotificationChannels
import app.permissions.groups.PhoneDataGroup
import permissions.PermissionGroup
import permissions.PermissionHelper
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.listing.util.viewBinding
import app.util.setOnDetachedListener

@SuppressLint("UseRequireInsteadOfGet")
class BlockFragment : MainActivityFragment(R.layout.fragment_block) {
    val binding by viewBinding(FragmentBlockBinding::bind)

    /**
     * Screen requested by setPage while the fragment was not added or the adapter did not exist
     * yet. onGrantedAllNeededPermissions replays it through setPage, which clears it again.
     */
    private var slidingMenuItemToGoTo: MainActivityScreen? = null

    /**
     * Assigned in onViewCreated; setPage checks isInitialized before using it, since it can be
     * called earlier.
     */
    private lateinit var viewPagerAdapter: FragmentStateAdapter

    /**
     * Needs the hosting activity, because the drawer belongs to the activity's layout. A toggle is
     * wired to each of the two hamburger toolbars, so the drawer opens from either the
     * no-permissions view or the caller-ID-unavailable view. syncState sets each icon to the
     * drawer's current state.
     */
    private fun initAppBarAndDrawer() {
        val activity = activity!!

        val drawerLayout = activity.findViewById<DrawerLayoutView>(R.id.activity_main__drawerLayout)
            .apply { this.initialize() }

        (arrayOf(binding.noPermissionsLayout.hamburgerToolbar) + binding.callerIdUnavailableLayout.hamburgerToolbar)
            .forEach { toolbar ->
                ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer).apply {
                    // Registering the toggle as a listener makes its icon follow the drawer as it
                    // slides.
                    drawerLayout.addDrawerListener(this)
                }.syncState()
            }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity

        when (requestCode) {
            // Back from the permission dialog. The overlay permission screen opens only when every
            // required permission is now held, overlay is still missing and contact upload is
            // allowed. In any other case nothing happens here, and the next onResume re-evaluates.
            REQUEST_PERMISSIONS -> {
                if (PermissionHelper.hasAllGroupPermissions(activity!!, REQUIRED_PERMISSIONS)
                    && !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity)
                    && AppPreferences.instance.isAllowedToUploadContacts)
                    startActivity(Intent(context!!, SystemAlertPermissionActivity::class.java))
            }

            // Back from the terms screen. The flow continues only if the user allowed upload and
            // contacts permission is held. When showIfNeeded returns false, the overlay check
            // follows: it opens the overlay screen if overlay is missing, otherwise it shows the
            // granted state.
            REQUEST_ACCEPT_TERMS_AND_PERMISSIONS -> {
                if (AppPreferences.instance.isAllowedToUploadContacts && PermissionHelper.hasGroupPermission(activity!!, PermissionGroup.CONTACTS))
                    if (!PermissionDialogActivity.showIfNeeded(activity, this, REQUEST_PERMISSIONS, false, REQUIRED_PERMISSIONS))
                        if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity))
                            startActivity(Intent(context!!, SystemAlertPermissionActivity::class.java))
                        else
                            onGrantedAllNeededPermissions()
            }
        }

    }

    override fun onBackPressed(): Boolean {
        // binding is read below, so a fragment that is not added falls back to the default
        // handling.
        if (!isAdded)
            return super.onBackPressed()

        // An open floating menu takes the first back press and closes; the next press goes to the
        // default handling.
        if (binding.floatingMenu.isOpened) {
            binding.floatingMenu.close(true)
            return true // consume menu closing
        }
        return super.onBackPressed()
    }

    /**
     * Only the search key is consumed; any other key returns false so the caller can handle it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startSearch()
            true
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity!!

        // All three checks must pass to leave the prompt. For example, with phone data allowed and
        // upload allowed but no overlay permission, the no-permissions view is shown.
        if (PhoneDataGroup.isAllowed(activity) && AppPreferences.instance.isAllowedToUploadContacts && SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity)) {
            onGrantedAllNeededPermissions()
        } else {
            val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
            binding.animator.displayChildByIdAnimated(R.id.activity_main__inner_fragments__noPermissions)
            // The listener is set again on every resume. If upload is not allowed yet, the terms
            // screen opens first; otherwise the flow goes straight to the permission dialog or the
            // overlay check.
            binding.noPermissionsLayout.permissionButton.setOnClickListener {
                if (AppPreferences.instance.isAllowedToUploadContacts) {
                    if (!PermissionDialogActivity.showIfNeeded(this@BlockFragment.activity, this@BlockFragment, REQUEST_PERMISSIONS, false, REQUIRED_PERMISSIONS))
                        if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity))
                            startActivity(Intent(context!!, SystemAlertPermissionActivity::class.java))
                        else
                            onGrantedAllNeededPermissions()
                } else {
                    // Started for a result so that the REQUEST_ACCEPT_TERMS_AND_PERMISSIONS branch
                    // continues the flow when the terms screen closes.
                    startActivityForResult(Intent(this@BlockFragment.activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS)
                }
            }
            binding.noPermissionsLayout.permissionImageView.setImageResource(R.drawable.spam_permission)
            binding.noPermissionsLayout.permissionTextView.setText(R.string.no_permissions_description)
        }

        // Clears any blocked-spam-call notification whenever this screen resumes.
        NotificationChannels.notificationManager(activity).cancel(NotificationType.BLOCKED_SPAM_CALL.id)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        val appCompatActivity = activity as AppCompatActivity

        binding.searchBarView.initialize(appCompatActivity, this, R.string.fragment_block__search_bar_text, 0, PrePurchaseScreen.BLOCK_FRAGMENT_VIA_SEARCH_BAR) { startSearch() }
        binding.settingsButton.setOnClickListener { SettingsActivity.openCategory(activity!!, SettingsActivity.MainCategory.Block.category) }

        // On versions below M the tab strip is shown without its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            binding.tabs.background = null
        }

        initAppBarAndDrawer()

        binding.floatingMenu.apply {
            setClosedOnTouchOutside(true)
            // Opening the floating menu switches to the block list tab, where the added entries
            // appear.
            this.setOnMenuToggleListener { opened ->
                if (opened)
                    this@BlockFragment.setPage(MainActivityScreen.BLOCK_LIST)
            }
        }

        // Each add button closes the menu before showing its dialog, so the menu is not left open
        // behind it.
        binding.addFromRecentCallsButton.setOnClickListener {
            binding.floatingMenu.close(true)
            BlockFragmentAddToBlockBlackListDialogFragment.showDialog(appCompatActivity, BlockFragmentAddToBlockBlackListDialogFragment.AddItemType.CALLER)
        }

        binding.addFromRecentMessagesButton.setOnClickListener {
            binding.floatingMenu.close(true)
            BlockFragmentAddToBlockBlackListDialogFragment.showDialog(appCompatActivity, BlockFragmentAddToBlockBlackListDialogFragment.AddItemType.SMS_SENDER)
        }

        binding.manualAddPhoneNumberButton.setOnClickListener {
            binding.floatingMenu.close(true)
            BlockFragmentManualAddToBlockBlackListDialogFragment.showDialog(appCompatActivity)
        }

        rootView.findViewById<View>(R.id.activity_block__floatingAddNumberSeriesButton).setOnClickListener {
            binding.floatingMenu.close(true)
            BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment.showDialog(appCompatActivity)
        }

        // The animated corner views start hidden; animateInitialViews fades them in later.
        binding.callerIdUnavailableLayout.image.topRightAnimatedView.alpha = 0f
        binding.callerIdUnavailableLayout.image.bottomLeftAnimatedView.alpha = 0f
        binding.callerIdUnavailableLayout.callerIdUnavailableButton.setOnClickListener { SettingsActivity.openCategory(appCompatActivity, SettingsActivity.MainCategory.CallerId.category) }

        // Position 0 is the top spammers tab and every other position is the block list; with
        // itemCount 2, that means position 1.
        viewPagerAdapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment =
                when (position) {
                    0 -> TopSpammersFragment()
                    else -> BlockListFragment()
                }
        }

        binding.viewPager.adapter = viewPagerAdapter
        // Tab titles must follow the same order as createFragment.
        TabLayoutMediator(binding.tabs, binding.viewPager) { tab, position ->
            when (position) {
                0 -> tab.setText(R.string.activity_top_spammers__title)
                1 -> tab.setText(R.string.fragment_block_list__title)
            }
        }.attach()

        // If this fragment is current and the caller-ID-unavailable view is already showing, the
        // intro animation runs now. The flag is then cleared so the animation runs only once.
        if (isCurrentFragment && binding.animator.currentView.id == R.id.fragment_block__callerIdUnavailableView) {
            MainActivityFragment.animateInitialViews(appCompatActivity, binding.callerIdUnavailableLayout.image.topRightAnimatedView, binding.callerIdUnavailableLayout.image.bottomLeftAnimatedView)
        }
        this@BlockFragment.isCurrentFragment = false

        // On detach, running animations are cancelled and alpha is reset, so the next display
        // starts from hidden. A null view means there is nothing left to reset.
        binding.root.setOnDetachedListener {
            view ?: return@setOnDetachedListener

            binding.callerIdUnavailableLayout.image.topRightAnimatedView.animate().cancel()
            binding.callerIdUnavailableLayout.image.bottomLeftAnimatedView.animate().cancel()
            binding.callerIdUnavailableLayout.image.topRightAnimatedView.alpha = 0f
            binding.callerIdUnavailableLayout.image.bottomLeftAnimatedView.alpha = 0f
        }
    }

    private fun onGrantedAllNeededPermissions() {
        // Even with every permission granted, the content appears only when upload is allowed and
        // the during-call setting is on; otherwise the caller-ID-unavailable view is animated in.
        if (AppPreferences.instance.isAllowedToUploadContacts && AppSettings.isDuringCallEnabledSetting()) {
            binding.animator.displayChildByIdAnimated(R.id.fragment_block__content)
            slidingMenuItemToGoTo?.let { setPage(it) }
        } else {
            binding.animator.displayChildByIdAnimated(R.id.fragment_block__callerIdUnavailableView)
            val activity = activity!!
            MainActivityFragment.animateInitialViews(activity, binding.callerIdUnavailableLayout.image.topRightAnimatedView, binding.callerIdUnavailableLayout.image.bottomLeftAnimatedView)
        }
    }

    private fun startSearch() {
        // Starting only in RESUMED keeps a late click or key event from launching search while the
        // fragment is in the background.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            startActivity(Intent(context!!, SpammersSearchActivity::class.java))
        }
    }

    override fun setPage(slidingMenuItem: MainActivityScreen?) {
        // Cleared first so that a null request also drops any pending one.
        slidingMenuItemToGoTo = null

        slidingMenuItem ?: return

        slidingMenuItemToGoTo = slidingMenuItem

        // When not ready, the request stays pending. When ready, it is cleared and applied now.
        // Screens other than the two tabs are ignored.
        if (isAdded && ::viewPagerAdapter.isInitialized) {
            slidingMenuItemToGoTo = null

            val fragmentClass = when (slidingMenuItem) {

                MainActivityScreen.BLOCK_LIST -> BlockListFragment::class.java
                MainActivityScreen.TOP_SPAMMERS -> TopSpammersFragment::class.java
                else -> null
            } ?: return


            // navigate to the relevant page
            for (i in 0 until viewPagerAdapter.itemCount) {
                // Each adapter position builds a new fragment just to compare classes. For
                // example, BLOCK_LIST does not match at i=0 (TopSpammersFragment) and matches at
                // i=1, so the pager moves to position 1.
                if (fragmentClass == viewPagerAdapter.createFragment(i)::class.java) {
                    binding.viewPager.setCurrentItem(i)
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Request codes that tell apart the two flows handled in onActivityResult.
         */
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS = 2
        private const val REQUEST_PERMISSIONS = 1

        /**
         * Computed once and shared by every check and dialog in this class.
         */
        private val REQUIRED_PERMISSIONS = PhoneDataGroup.getPermissions()
    }
}
