/*
 * Runs the contacts-sync tab. It shows either a panel asking for permissions or the sync content,
 * which has a sync button, a pulsing fader image and a list of sync networks with connected ones
 * first. onResume picks which child of the view switcher to show and calls refreshItems, which
 * fills the shared items and availableNetworks fields that the adapter built in onViewCreated
 * reads. Tapping a connected row opens a logout dialog and tapping any other row starts a login,
 * with results coming back through onActivityResult. The allowClickingOnSocialNetworks flag blocks
 * further taps while a dialog or login screen is open, and avatars that are not ready at once load
 * in background tasks keyed by row view.
 */
package com.dormezo.activities.main_activity.fragment_sync_contacts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityFragment
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.FragmentMainActivityContactsSyncBinding
import app.ui.binding.SocialNetworkListItemBinding
import com.dormezo.ui.DrawerLayoutView
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.AutoTaskManager
import com.dormezo.utils.images.ImageAccessHelper
import app.dialogs.NetworkLogoutDialogs
import drawables.BitmapDrawableWrapper
import lifecycle.LifecycleEvent
import app.sync.manager.SocialNetworkManagers
import app.permissions.groups.ContactsGroup
import permissions.PermissionGroup
import app.prefs.AppPreferences
import socialnetwork.SocialNetworkSelector
import app.util.ScreenOrientation
import com.dormezo.syncmecore.utils.ViewUtils
import app.util.isFragmentGone
import app.util.isFragmentNightMode
import app.util.resolveColor
import app.util.setImageTint
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding
import app.display.displayChildByIdAnimated
import java.util.EnumSet

/**
 * The suppressed lint covers the many activity!! and context!! calls below, each of which throws
 * if the fragment is detached at that moment.
 */
@SuppressLint("UseRequireInsteadOfGet")
class SyncContactsFragment: MainActivityFragment(R.layout.fragment_main_activity_contacts_sync) {

    companion object {
        /**
         * Computed once when the class loads; passed to PermissionDialogActivity when the
         * permission button is tapped.
         */
        private val REQUIRED_PERMISSIONS: EnumSet<PermissionGroup> = ContactsGroup.getPermissions()
        private val REQUIRE_SYSTEM_OVERLAY_PERMISSION: Boolean = ContactsGroup.requiresOverlay()

        /**
         * Only a successful REQUEST_LOGIN_TO_SOCIAL_NETWORK result gets handling in
         * onActivityResult; other results go to super only, and the onResume that follows the
         * return re-checks the state.
         */
        private const val REQUEST_LOGIN_TO_SOCIAL_NETWORK = 1
        private const val REQUEST_LOGOUT_FROM_SOCIAL_NETWORK = 2
        private const val REQUEST_PERMISSIONS = 3
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS = 4
    }

    // region fields
    private val binding by viewBinding(FragmentMainActivityContactsSyncBinding::bind)
    /**
     * Created in onCreate, before any view exists, so binding code can rely on it being set.
     */
    private lateinit var autoTaskManager: AutoTaskManager

    /**
     * When true, the next onResume skips all refreshing once and clears the flag.
     */
    private var delayRefreshUi: Boolean = false
    private val configsAppState: AppPreferences = AppPreferences
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Rows shown by the adapter, in display order; adapter positions and click handlers index into
     * it, so it is changed only in refreshItems, which then calls notifyDataSetChanged.
     */
    private val items = ArrayList<SocialNetworkType>()
    /**
     * Types that have a manager in snSupplier; both binding and clicks treat membership here as
     * "logged in".
     */
    private val availableNetworks = HashSet<SocialNetworkType>()
    private val snSupplier: SocialNetworkManagers = SocialNetworkManagers
    // endregion fields

    private var allowClickingOnSocialNetworks = true

    /**
     * Pool handed to autoTaskManager in onCreate; the avatar download tasks started in
     * onBindViewHolder run on it.
     */
    private val imageLoadingAsyncTaskThreadPool = AsyncTaskManager(1, 3, 10)

    // region ui
    private val faderRunnable: Runnable = object : Runnable {
        // One pulse: puts the pivot at the view's center (shr 1 halves, so a width of 200 px gives
        // pivotX 100), resets to scale 0 and alpha 1, then grows to 1.3× while fading out over
        // 2000 ms. The 5000 ms repost leaves about 3 s between pulses.
        override fun run() {
            // Returning before the repost ends the loop for good once the fragment is gone.
            if (isFragmentGone(this@SyncContactsFragment)) return
            val fader = binding.content.faderImageView
            fader.pivotX = (fader.measuredWidth shr 1).toFloat()
            fader.pivotY = (fader.measuredHeight shr 1).toFloat()
            fader.scaleX = 0f
            fader.scaleY = 0f
            fader.alpha = 1f
            fader.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .alpha(0f)
                .setDuration(2000L)
                .setInterpolator(DecelerateInterpolator())
                .start()

            // Repeats the pulse until onStop removes the pending callback.
            handler.postDelayed(this, 5000L)
        }
    }
    // endregion ui

    private fun initDrawer() {
        // Called on every onStart, so old listeners are cleared first, or each start would stack
        // another toggle on the drawer.
        val activity = activity!!
        val drawer = activity.findViewById<DrawerLayoutView>(R.id.activity_main__drawerLayout)
        drawer.clearDrawerListeners()
        // Two toggles share one drawer: one for the content toolbar, which gets a white arrow, and
        // one for the no-permissions toolbar. syncState sets each icon to the drawer's current
        // open state.
        for (toolbar in arrayOf(binding.content.fragmentMainActivityContactsSyncContentToolbar, binding.noPermissions.hamburgerToolbar)) {
            val abdToggle = ActionBarDrawerToggle(activity, drawer, toolbar, R.string.open_drawer, R.string.close_drawer)
            if (toolbar != binding.noPermissions.hamburgerToolbar) {
                abdToggle.drawerArrowDrawable.color = Color.WHITE
            }
            drawer.addDrawerListener(abdToggle)
            abdToggle.syncState()
        }
    }

    /**
     * The dialog reports through REQUEST_LOGOUT_FROM_SOCIAL_NETWORK. Dismissing it reopens row
     * clicks, which the click handler closes right after this call.
     */
    private fun onChosenLoggedInSocialNetwork(networkType: SocialNetworkType) {
        val activity = activity!!
        NetworkLogoutDialogs.createLogoutDialogFor(activity, this,
            NetworkLogoutDialogs.OriginScreen.SYNC_CONTACTS_FRAGMENT,
            networkType, REQUEST_LOGOUT_FROM_SOCIAL_NETWORK)
            .setOnDismissListener { allowClickingOnSocialNetworks = true }
    }

    private fun onGrantedAllNeededPermissions() {
        binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_main_activity_contacts_sync__content)
    }

    /**
     * Rebuilds both shared collections. A type is listed when it is not MECARD, is sync-capable
     * and passes FacebookRestrictions.
     */
    private fun refreshItems() {
        availableNetworks.clear()
        availableNetworks.addAll(snSupplier.getSocialNetworksByType().keys)
        items.clear()
        SocialNetworkSelector.availableNetworkTypes.forEach {
            if (it != SocialNetworkType.MECARD && it.isSyncAvailable && FacebookRestrictions.isNetworkSupported(it)) {
                items.add(it)
            }
        }
        // Puts connected networks first. The sort is stable, so input [A, B(connected), C,
        // D(connected)] becomes [B, D, A, C], and each group keeps the order of
        // availableNetworkTypes.
        items.sortWith { type1, type2 ->
            val isConnected1 = availableNetworks.contains(type1)
            val isConnected2 = availableNetworks.contains(type2)

            when {
                isConnected1 && !isConnected2 -> -1
                !isConnected1 && isConnected2 -> 1
                else -> 0
            }
        }
        // The adapter is set in onViewCreated; this relies on that having run before onResume
        // calls here.
        binding.content.recyclerView.adapter!!.notifyDataSetChanged()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful login, offers to sync now or later. "Sync now" uses a safe cast, so
        // it does nothing if the fragment has been detached by then.
        if (requestCode == REQUEST_LOGIN_TO_SOCIAL_NETWORK && resultCode == Activity.RESULT_OK) {
            val activity = activity!!
            AlertDialog.Builder(activity)
                .setTitle(R.string.fragment_main_activity_contacts_sync__logged_in_dialog_title)
                .setMessage(R.string.fragment_main_activity_contacts_sync__logged_in_dialog_desc)
                .setPositiveButton(getString(R.string.fragment_main_activity_contacts_sync__logged_in_dialog_option_sync_now)) { _, _ ->
                    (this@SyncContactsFragment.activity as MainActivity?)?.onRequestedToSync()
                }
                .setNegativeButton(getString(R.string.fragment_main_activity_contacts_sync__logged_in_dialog_option_sync_later), null)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the image tasks to this fragment and to the pool declared above.
        autoTaskManager = AutoTaskManager(null, this, imageLoadingAsyncTaskThreadPool)
    }

    override fun onResume() {
        super.onResume()

        // Skips this resume only, so the next resume refreshes normally.
        if (delayRefreshUi) {
            delayRefreshUi = false
            return
        }

        val activity = activity!!
        // Content needs both the system contacts permission and the stored consent to upload
        // contacts.
        val isGrantedAllPermissions = ContactsGroup.isAllowed(activity) && configsAppState.isAllowedToUploadContacts

        // The network list appears only in portrait with at least one network logged in. Only this
        // branch reopens row clicks after a login screen returns.
        if (ScreenOrientation.isPortrait(activity) && AppPreferences.isLoggedInToAnySocialNetwork) {
            binding.content.bottomLayout.visibility = View.VISIBLE
            refreshItems()
            allowClickingOnSocialNetworks = true
        } else {
            binding.content.bottomLayout.visibility = View.GONE
        }

        if (isGrantedAllPermissions) {
            onGrantedAllNeededPermissions()
        } else {
            // The button asks for runtime permissions if consent is already stored; otherwise it
            // first opens the terms screen.
            val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
            binding.viewSwitcher.displayChildByIdAnimated(R.id.activity_main__inner_fragments__noPermissions)
            binding.noPermissions.permissionButton.setOnClickListener {
                if (configsAppState.isAllowedToUploadContacts) {
                    // A false return is taken as "nothing left to request", so the content is
                    // shown right away.
                    if (!PermissionDialogActivity.requestPermissionsIfNeeded(this@SyncContactsFragment.activity, this, REQUEST_PERMISSIONS, REQUIRE_SYSTEM_OVERLAY_PERMISSION, REQUIRED_PERMISSIONS)) {
                        onGrantedAllNeededPermissions()
                    }
                } else {
                    // The result is not handled in onActivityResult; the onResume that runs after
                    // return re-checks both conditions.
                    startActivityForResult(Intent(this@SyncContactsFragment.activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS)
                }
            }
            binding.noPermissions.permissionImageView.setImageResource(R.drawable.contacts_permission)
            binding.noPermissions.permissionTextView.setText(R.string.no_permissions_description)
        }
    }

    override fun onStart() {
        super.onStart()
        // The toggles attach to the activity's drawer, so they are rebuilt on each start together
        // with the sync button listener.
        initDrawer()

        binding.content.syncButton.setOnClickListener {
            AnalyticsService.trackSyncContactsTabEvent(AnalyticsService.SyncContactsTabEvent.CHOSEN_TO_SYNC)
            (activity as MainActivity).onRequestedToSync()
        }

        // Starts the fader at scale 0 so it stays invisible until the first pulse. The pre-draw
        // listener runs the first pulse once the view is measured, so the pivot is not computed
        // from zero sizes.
        binding.content.faderImageView.scaleX = 0f
        binding.content.faderImageView.scaleY = 0f
        OneShotPreDrawListener.add(binding.content.faderImageView) { faderRunnable.run() }
    }

    override fun onStop() {
        super.onStop()
        // Drops only the pending repost; a pulse already animating runs on to the end of its 2000
        // ms.
        handler.removeCallbacks(faderRunnable)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Used as both width and height of every avatar bitmap request.
        val avatarIconSize = resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
        val indicatorPadding = resources.getDimensionPixelSize(R.dimen.com_dormezo_social_network_indicator_default_padding)
        val premiumIndicatorPadding = resources.getDimensionPixelSize(R.dimen.com_dormezo_social_network_indicator_premium_padding)

        val adapter = object : RecyclerView.Adapter<BindingViewHolder<SocialNetworkListItemBinding>>() {

            init {
                // Ids come from the enum ordinal, so a row keeps its id when the connected-first
                // sort moves it.
                setHasStableIds(true)
            }

            override fun getItemCount() = items.size

            override fun getItemId(position: Int) = items[position].ordinal.toLong()

            // With a bitmap, it clears the indicator image, paints an oval in the network color
            // behind it and shows the photo center-cropped. With null, it shows a white identity
            // icon color-filtered with the network color instead, which is the fallback for a
            // missing URL or a failed download.
            private fun setImageForConnectedNetwork(itemBinding: SocialNetworkListItemBinding, bitmap: Bitmap?, socialNetworkType: SocialNetworkType) {

                if (bitmap != null) {
                    itemBinding.networkTypeIndicatorBgImageView.setImageBitmap(null)
                    ViewUtils.setBackground(itemBinding.networkTypeIndicatorBgImageView, ViewUtils.createShapeDrawable(activity!!, OvalShape(), socialNetworkType.socialNetworkResources.networkColor, 0, 0, 0, android.R.color.transparent))

                    itemBinding.contactPhotoImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    itemBinding.contactPhotoImageView.setImageDrawable(BitmapDrawableWrapper(bitmap))

                } else {
                    itemBinding.contactPhotoImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ViewUtils.setBackground(itemBinding.networkTypeIndicatorBgImageView, ViewUtils.createShapeDrawable(activity!!, OvalShape(), socialNetworkType.socialNetworkResources.networkColor, 0, 0, 0, android.R.color.transparent))
                    itemBinding.networkTypeIndicatorBgImageView.setImageResource(R.drawable.ic_identity_white)
                    itemBinding.networkTypeIndicatorBgImageView.setColorFilter(activity!!.resolveColor(socialNetworkType.socialNetworkResources.networkColor))
                }

            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<SocialNetworkListItemBinding> {
                val itemBinding = SocialNetworkListItemBinding.inflate(layoutInflater, parent, false)
                val holder = BindingViewHolder(itemBinding)

                // Set once per holder; it reads bindingAdapterPosition at click time so it follows
                // whatever the holder is bound to then.
                itemBinding.root.setOnClickListener {
                    if (!allowClickingOnSocialNetworks) return@setOnClickListener
                    val networkType = items[holder.bindingAdapterPosition]

                    // A connected row opens the logout dialog. Any other row starts a login and
                    // blocks clicks only when startLogin returns true. The viral flag is false
                    // when no manager exists, because null == true is false.
                    if (availableNetworks.contains(networkType)) {

                        AnalyticsService.trackSyncContactsTabEvent(AnalyticsService.SyncContactsTabEvent.CHOSEN_NETWORK_TO_LOGOUT, networkType.name)
                        onChosenLoggedInSocialNetwork(networkType)
                        allowClickingOnSocialNetworks = false

                    } else {

                        AnalyticsService.trackSyncContactsTabEvent(AnalyticsService.SyncContactsTabEvent.CHOSEN_NETWORK_TO_LOGIN, networkType.name)
                        if (SocialNetworkLoginOrLogoutActivity.startLogin(
                            activity, this@SyncContactsFragment, REQUEST_LOGIN_TO_SOCIAL_NETWORK,
                            networkType, true, SocialNetworkManagers
                                .getManager(networkType)?.isViralAfterLogin == true)
                        ) {
                            allowClickingOnSocialNetworks = false
                        }
                    }
                }
                return holder
            }

            // Binds one of three layouts: SYNC_PREMIUM, a logged-in network, or a network not
            // logged in. Each branch resets the views it uses, because holders are recycled.
            override fun onBindViewHolder(holder: BindingViewHolder<SocialNetworkListItemBinding>, position: Int) {
                val networkType = items[position]
                val network = networkType.socialNetworkResources
                val networkColor = networkType.socialNetworkResources.networkColor
                val isLoggedIn = availableNetworks.contains(networkType)

                val itemBinding = holder.binding
                val wrongProfileImageView = itemBinding.wrongProfileImageView
                val networkTypeIndicatorImageView = itemBinding.networkTypeIndicatorImageView
                val contactPhotoImageView = itemBinding.contactPhotoImageView
                val networkTypeBgImageView = itemBinding.networkTypeIndicatorBgImageView
                val progressBarImageView = itemBinding.progressBarImageView

                // SYNC_PREMIUM gets its own padding on all four sides; every other type uses the
                // default.
                networkTypeIndicatorImageView.setPadding(
                    if (networkType == SocialNetworkType.SYNC_PREMIUM) premiumIndicatorPadding else indicatorPadding,
                    if (networkType == SocialNetworkType.SYNC_PREMIUM) premiumIndicatorPadding else indicatorPadding,
                    if (networkType == SocialNetworkType.SYNC_PREMIUM) premiumIndicatorPadding else indicatorPadding,
                    if (networkType == SocialNetworkType.SYNC_PREMIUM) premiumIndicatorPadding else indicatorPadding
                )

                // An oval in the network color; only the last argument differs for SYNC_PREMIUM.
                val bg = ViewUtils.createShapeDrawable(
                    context!!,
                    OvalShape(),
                    networkColor, 0, 0, 0,
                    if (networkType == SocialNetworkType.SYNC_PREMIUM) networkColor else 0
                )

                ViewUtils.setBackground(networkTypeBgImageView, bg)
                // Cancels any avatar task still pending for this row, so a recycled row cannot
                // later receive the previous network's picture.
                autoTaskManager.cancelTaskOfView(itemBinding.root)

                // Hidden by default; only the background-load path below shows it.
                progressBarImageView.visibility = View.GONE

                // Premium shows its logo, tinted white in night mode, with a signed-in or plus
                // marker depending on login state.
                if (networkType == SocialNetworkType.SYNC_PREMIUM) {

                    networkTypeIndicatorImageView.visibility = View.VISIBLE
                    networkTypeIndicatorImageView.setImageResource(network.networkLogoIcon)
                    networkTypeIndicatorImageView.setImageTint(if (isFragmentNightMode(this@SyncContactsFragment)) Color.WHITE else null)
                    contactPhotoImageView.setImageBitmap(null)
                    networkTypeBgImageView.setImageBitmap(null)

                    wrongProfileImageView.visibility = View.VISIBLE
                    if (isLoggedIn) {
                        wrongProfileImageView.setImageResource(R.drawable.signed_in_social)
                    } else {
                        wrongProfileImageView.setImageResource(R.drawable.plus)
                    }

                } else if (isLoggedIn) {
                    wrongProfileImageView.setImageResource(network.networkLogoRounded)
                    networkTypeIndicatorImageView.visibility = View.GONE

                    // Relies on getManager returning a manager for every type in
                    // availableNetworks.
                    val manager = snSupplier.getManager(networkType)!!
                    val currentUser = manager.cache.currentUser as ISMSNCurrentUser?
                    val profilePictureUrl = currentUser?.smallImageUrl

                    networkTypeBgImageView.setImageBitmap(null)

                    // The first getBitmap call runs on the main thread during binding. If it
                    // yields a usable bitmap (non-null and not recycled), the avatar shows at
                    // once; otherwise a background task repeats the call with different flags
                    // while the progress image is shown.
                    if (!profilePictureUrl.isNullOrEmpty()) {
                        contactPhotoImageView.let { imageView ->
                            val bitmap = ImageAccessHelper.INSTANCE.getBitmap(profilePictureUrl, avatarIconSize, avatarIconSize,
                                true, false, false, true)
                            if (bitmap != null && !bitmap.isRecycled) {
                                wrongProfileImageView.visibility = View.VISIBLE
                                setImageForConnectedNetwork(itemBinding, bitmap, networkType)
                            } else {
                                wrongProfileImageView.visibility = View.GONE
                                progressBarImageView.visibility = View.VISIBLE
                                // Keyed by the row's root view, matching cancelTaskOfView above,
                                // so a newer bind replaces this task.
                                autoTaskManager.addTaskAndCancelPreviousTask(itemBinding.root, object : AsyncTaskEx<Void, Void, Bitmap?>() {
                                    override fun doInBackground(vararg params: Void): Bitmap? {
                                        // Any exception becomes null, which makes onPostExecute
                                        // show the identity-icon fallback.
                                        return try {
                                            ImageAccessHelper.INSTANCE.getBitmap(profilePictureUrl, avatarIconSize, avatarIconSize,
                                                true,
                                                true, true, true)
                                        } catch (e: Exception) {
                                            null
                                        }
                                    }

                                    override fun onPostExecute(result: Bitmap?) {
                                        super.onPostExecute(result)
                                        // Results that arrive after the fragment is gone are
                                        // dropped without touching views.
                                        if (isFragmentGone(this@SyncContactsFragment)) {
                                            return
                                        }
                                        wrongProfileImageView.visibility = View.VISIBLE
                                        progressBarImageView.visibility = View.GONE
                                        setImageForConnectedNetwork(itemBinding, result, networkType)
                                        contactPhotoImageView.animate().alpha(1f).start()
                                    }
                                }).execute()
                            }
                        }

                    } else {
                        // With no picture URL, the row shows the identity-icon placeholder at
                        // once.
                        contactPhotoImageView.let {
                            progressBarImageView.visibility = View.GONE
                            wrongProfileImageView.visibility = View.VISIBLE
                            setImageForConnectedNetwork(itemBinding, null, networkType)
                        }
                    }

                } else {

                    // Not logged in: shows the logo and a plus marker and clears images that a
                    // previous bind of this recycled row may have left.
                    progressBarImageView.visibility = View.GONE
                    wrongProfileImageView.visibility = View.VISIBLE
                    networkTypeIndicatorImageView.visibility = View.VISIBLE
                    networkTypeIndicatorImageView.setImageResource(network.networkLogoIcon)
                    networkTypeIndicatorImageView.setImageTint(if (isFragmentNightMode(this@SyncContactsFragment)) Color.WHITE else null)
                    contactPhotoImageView.setImageBitmap(null)
                    wrongProfileImageView.setImageResource(R.drawable.plus)
                    networkTypeBgImageView.setImageBitmap(null)
                }
            }
        }

        // Rows stay empty until refreshItems fills items and notifies this adapter from onResume.
        binding.content.recyclerView.adapter = adapter
    }

}
