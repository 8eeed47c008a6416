/*
 * Shows the device contacts list and switches between loading, not-synced, missing-permission,
 * empty and list states as the activity-scoped view model's LiveData emits results. Each Success
 * result goes to ContactsAdapter.setData, and the adapter reads rows through itemsFilter, which
 * also drives the sticky side headers and the fast scroller. Long-pressing rows puts contact keys
 * into selectedContactsKeys. That set is shared by row binding, click handling, the deletion FABs,
 * saved state and the delete confirmation dialog, which removes the selected contacts on a
 * background executor. A birthdays page can be layered over the list as a child fragment when the
 * activity selects that screen.
 */
package com.dormezo.activities.main_activity.fragment_contacts

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildByIdAnimated
import app.collections.CollectionUtils
import com.dormezo.activities.contact_details.ContactDetailsLauncher
import app.contacts.lookup.ContactsHelper2
import app.ui.binding.ContactListItemBinding
import databinding.FragmentContactsBinding
import app.overlay.StickyHeaderDecorator as HeaderDecoration
import lifecycle.LifecycleEvent
import app.permissions.groups.ContactsGroup
import app.prefs.AppPreferences
import app.util.isFragmentGone
import app.util.setDrawablesRelativeRes
import app.util.setOnDetachedListener
import app.listing.util.SideHeaderHelper
import app.listing.util.viewBinding
import com.dormezo.activities.caller_id_theme_chooser.CallerIdThemeChooserActivity
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.activities.contacts_backup.contacts_backup_main.ContactsBackupMainActivity
import com.dormezo.activities.contacts_duplicates.ContactsDuplicatesActivity
import com.dormezo.activities.contacts_search.ContactsSearchActivity
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityFragment
import com.dormezo.activities.main_activity.MainActivityScreen
import com.dormezo.activities.main_activity.fragment_contacts.inner_fragments.ContactsBirthdaysListFragment
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemAppPromotionBannerViewHolder
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemFreeGiftViewHolder
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemPremiumViewHolder
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.ui.DrawerLayoutView
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.CircularImageLoader.SpinningCheckableCircularViewHolder
import com.dormezo.utils.tryStartActivity
import java.util.EnumSet
import java.util.Locale
import permissions.PermissionGroup
import permissions.PermissionHelper

/**
 * Selection is held as contact keys, not adapter positions, so it survives reloads, filtering,
 * view recycling and fragment recreation.
 */
@SuppressLint("UseRequireInsteadOfGet")
class ContactsFragment : MainActivityFragment(R.layout.fragment_contacts) {

    /**
     * Binding for the layout passed to the MainActivityFragment constructor, resolved through the
     * viewBinding delegate.
     */
    private val binding by viewBinding(FragmentContactsBinding::bind)
    private val configsAppState = AppPreferences.instance
    private val adapter = ContactsAdapter()

    /**
     * Executor handed to the circular image loader for contact photos; tasks still pending are
     * cancelled in onDestroy.
     */
    private val asyncTaskThreadPool = AsyncTaskManager(1, 1, 60)
    /**
     * Contact keys chosen for deletion; a non-empty set means deletion mode is on.
     * onBindViewHolder reads it to restore check marks, each Success result trims it,
     * onSaveInstanceState stores it and onViewCreated restores it.
     */
    private val selectedContactsKeys = HashSet<String>()

    /**
     * Shared with the confirmation dialog, including a dialog re-found by tag after recreation.
     * Dismissing ends deletion mode, and confirming deletes the selected contacts.
     */
    private val deleteContactsConfirmationDialogListener: DialogListener = object : DialogListener() {
        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)
            cancelDeletionMode()
        }

        @RequiresPermission("android.permission.WRITE_CONTACTS")
        override fun onPositivePressed(dialog: DialogInterface?) {
            super.onPositivePressed(dialog)
            // The keys are copied first, so later changes to the live set, such as
            // cancelDeletionMode clearing it on dismiss, cannot alter the list the background
            // deletion works on.
            val selectedContactsEntries = ArrayList(selectedContactsKeys)
            // The application context is taken on the main thread, so the I/O task needs neither
            // the fragment nor the activity.
            val applicationContext = activity!!.applicationContext
            SyncExecutors.ioExecutor.execute { ContactsHelper2.deleteContacts(applicationContext!!, selectedContactsEntries) }
        }
    }

    /**
     * Obtained in onCreateView from the activity's ViewModelProvider, so the same instance
     * outlives recreation of this fragment.
     */
    private lateinit var viewModel: ContactsFragmentViewModel

    /**
     * Only asks for confirmation; the contacts are deleted in the listener's onPositivePressed.
     * The tag lets onViewCreated find a dialog that is still shown and reattach the listener.
     */
    private fun deleteSelectedItems() {
        val confirmationDialog = DeleteContactsConfirmationDialogFragment()
        confirmationDialog.setDialogListener(deleteContactsConfirmationDialogListener)
        confirmationDialog.show(activity!!, DeleteContactsConfirmationDialogFragment.TAG)
    }

    /**
     * Each of the two toolbars, on the no-permissions and sync-init layouts, gets its own drawer
     * toggle, because each toolbar has its own navigation button to bind.
     */
    private fun initDrawer() {
        val activity = activity!!

        val drawer = activity.findViewById<View>(R.id.activity_main__drawerLayout) as DrawerLayoutView
        drawer.initialize()

        val toolbars = arrayOf(binding.noPermissionsLayout.toolbar, binding.syncInitLayout.toolbar)
        for (toolbar in toolbars) {
            val toggle = ActionBarDrawerToggle(
                    activity,
                    drawer,
                    toolbar,
                    R.string.open_drawer,
                    R.string.close_drawer)
            drawer.addDrawerListener(toggle)
            toggle.syncState()
        }
    }

    /**
     * Only rows currently attached to the RecyclerView are unchecked with animation. Rows off
     * screen pick up the unselected state when they are next bound, because the set is cleared
     * here. updateShowFabs then animates the deletion FABs away.
     */
    fun cancelDeletionMode() {
        for (index in 0 until binding.recyclerView.childCount) {
            val viewHolder = binding.recyclerView.getChildViewHolder(binding.recyclerView.getChildAt(index))
            if (viewHolder is ViewHolder) {
                if (viewHolder.itemView.isSelected) {
                    viewHolder.setSelected(false, true)
                }
            }
        }
        selectedContactsKeys.clear()
        updateShowFabs(true)
    }

    /**
     * Searching is allowed only while resumed, so a late search key or search-bar callback cannot
     * start an activity from a paused fragment.
     */
    private fun startSearch() {
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            startActivity(Intent(context!!, ContactsSearchActivity::class.java))
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity

        if (requestCode == REQUEST_CONTACT_PERMISSION_FOR_CONTACTS_DUPLICATE_ITEM) {
            if (PermissionHelper.hasAllGroupPermissions(activity!!, EnumSet.of(PermissionGroup.CONTACTS))) {
                startActivity(Intent(context!!, ContactsDuplicatesActivity::class.java))
            }
        } else if (requestCode == REQUEST_ACCEPT_TERMS_AND_PERMISSIONS) {
            if (configsAppState.isAllowedToUploadContacts) {
                if (!PermissionDialogActivity.startForResult(activity!!, this, REQUEST_PERMISSIONS, REQUIRE_SYSTEM_OVERLAY_PERMISSION, REQUIRED_PERMISSIONS)) {
                    viewModel.loadIfNeeded()
                }
            }
        }
    }

    /**
     * Back while the deletion FABs are visible leaves deletion mode and consumes the event instead
     * of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        if (binding.deletionFabsLayout.root.visibility == View.VISIBLE) {
            cancelDeletionMode()
            return true
        }

        return super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity!!
        // The view model is set before the view is created, so it is ready when onViewCreated
        // subscribes to it and calls init.
        viewModel = ViewModelProvider(activity).get(ContactsFragmentViewModel::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels photo-loading work still queued on this fragment's executor.
        asyncTaskThreadPool.cancelAll(true)
    }

    /**
     * A hardware search key opens contact search; every other key is reported as unhandled.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_SEARCH -> {
            startSearch()
            true
        }

        else -> false
    }

    override fun onResume() {
        super.onResume()

        // init out create contact fab with the right intent
        val activity = activity!!
        // The create-contact intent is rebuilt on each resume. If no activity can be started for
        // it, a short toast is shown instead.
        val createContactIntent = ThirdPartyIntentsUtil.prepareCreateContactIntent(activity, null, null)
        binding.createNewContactFab.setOnClickListener {
            if (!tryStartActivity(createContactIntent)) {
                Toast.makeText(activity, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored only when something is selected; onViewCreated puts these keys back into the set.
        if (!selectedContactsKeys.isEmpty()) {
            outState.putStringArray(SAVED_STATE_SELECTED_ITEMS, selectedContactsKeys.toTypedArray())
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Delete only opens the confirmation dialog; cancel clears the selection straight away.
        binding.deletionFabsLayout.deleteFab.setOnClickListener { view -> deleteSelectedItems() }
        binding.deletionFabsLayout.cancelDeletionFab.setOnClickListener { view -> cancelDeletionMode() }

        initDrawer()
        binding.syncInitLayout.syncButton.setOnClickListener {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_WHEN_IN_CONTACTS)
            (activity as MainActivity).onRequestedToSync()
        }
        // Skipping records the skip flag in preferences and then asks the view model to load the
        // contacts.
        binding.syncInitLayout.skipSyncButton.setOnClickListener {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SKIP_SYNC)
            configsAppState.setSkipSync(true)
            viewModel.loadIfNeeded()
        }
        setCurrentFragment(false)

        binding.contactsDuplicatesButton.setOnClickListener {
            // When startForResult returns false, the duplicates screen opens right away and the
            // launch is tracked. Otherwise the result comes back in onActivityResult under the
            // duplicates request code.
            if (!PermissionDialogActivity.startForResult(activity!!, this, REQUEST_CONTACT_PERMISSION_FOR_CONTACTS_DUPLICATE_ITEM, false, EnumSet.of(PermissionGroup.CONTACTS))) {
                AnalyticsService.trackContactsDuplicateMergeEvent(AnalyticsService.ContactsDuplicatesMergeEvent.CONTACTS_FRAGMENT_LAUNCH_CONTACTS_DUPLICATES_ACTIVITY_FROM_COLLAPSING_TOOLBAR)
                startActivity(Intent(context!!, ContactsDuplicatesActivity::class.java))
            }
        }

        binding.callerIdThemeButton.setOnClickListener {
            startActivity(CallerIdThemeChooserActivity.createIntent(activity!!, CallerIdThemeChooserActivity.PreCallerIdThemeChooserScreen.CONTACTS_FRAGMENT))
        }

        binding.contactsBackupButton.setOnClickListener {
            startActivity(Intent(context!!, ContactsBackupMainActivity::class.java))
        }

        //initialize searchbar
        binding.searchBar.initialize(activity as AppCompatActivity, this, R.string.fragment_contact_list__search_bar_text, 0, PrePurchaseScreen.CONTACTS_LIST_FRAGMENT_VIA_SEARCH_BAR) { startSearch() }

        // The empty-list image starts visible only in portrait. The SuccessEmpty branch may hide
        // it again once the empty view has been centred.
        binding.fragmentContactListEmptyListImageView.visibility = (if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE)

        //If delete contacts fragment is shown -> attach this listener to it
        (activity!!.supportFragmentManager.findFragmentByTag(DeleteContactsConfirmationDialogFragment.TAG) as DeleteContactsConfirmationDialogFragment?)?.setDialogListener(deleteContactsConfirmationDialogListener)

        // Read before any row is bound; onBindViewHolder passes it to the image loader as the
        // photo size.
        contactPhotoImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        // After each layout, the fast scroller is shown only for an unfiltered, non-empty list
        // with more rows than fit on screen. For example, 40 items with positions 0 to 11 visible
        // gives 40 > 12, so it is shown; 10 items all visible gives 10 > 10 false, so it is
        // hidden.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                val count: Int = adapter.itemCount
                if (!adapter.itemsFilter.isFiltered() && (count > 0)) {
                    binding.fastScroller.visibility = if (count > ((findLastVisibleItemPosition() - findFirstVisibleItemPosition()) + 1)) View.VISIBLE else View.GONE
                } else {
                    binding.fastScroller.visibility = View.GONE
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.fastScroller.setRecyclerView(binding.recyclerView)
        binding.fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle)

        // Selection is restored before updateShowFabs(false), so after rotation the deletion FABs
        // reappear at full size without animating.
        if (savedInstanceState != null) {
            val stringArray = savedInstanceState.getStringArray(SAVED_STATE_SELECTED_ITEMS)
            if ((stringArray != null) && (stringArray.isNotEmpty())) {
                CollectionUtils.addAllFromArray(stringArray, selectedContactsKeys)
            }
        }

        updateShowFabs(false)

        // Exactly one layout of the view switcher is shown per emitted result, and the listeners
        // are re-attached on each emission where needed.
        viewModel.liveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ContactsFragmentViewModel.ContactsResult.Success -> {
                    val newItems = result.items

                    // Only CONTACT rows carry a SyncDeviceContact; promotional rows have no
                    // contact key and are skipped.
                    val newItemsKeys: MutableSet<String?> = HashSet<String?>(newItems.size)
                    for (newItem in newItems) {
                        if (newItem.itemType == ContactsFragmentViewModel.ItemType.CONTACT) {
                            val contactData = newItem.data!! as SyncDeviceContact
                            val key = contactData.getContactKey()
                            newItemsKeys.add(key!!)
                        }
                    }

                    // Selected keys that are no longer in the new list are dropped, for example
                    // after a deletion. With {a, b} selected and only a still present, the
                    // selection becomes {a}. If nothing remains, deletion mode ends.
                    val iterator = selectedContactsKeys.iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        if (!newItemsKeys.contains(key)) {
                            iterator.remove()
                        }
                    }
                    if (selectedContactsKeys.isEmpty()) {
                        cancelDeletionMode()
                    }

                    // Run after trimming, so the count shown on the deletion FABs matches the
                    // contacts that remain.
                    updateShowFabs(true)
                    adapter.setData(newItems)
                    // This filter's notifyDataSetChanged is overridden in ContactsAdapter to
                    // rebuild the side headers and refresh the adapter.
                    adapter.itemsFilter.notifyDataSetChanged()

                    binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_contacts__alreadySyncedLayout)

                    binding.emptyView.setVisibility(View.GONE)
                }

                // An empty result clears both the selection and the adapter; setData(null) empties
                // the current list in place.
                ContactsFragmentViewModel.ContactsResult.SuccessEmpty -> {
                    cancelDeletionMode()
                    adapter.setData(null)
                    adapter.itemsFilter.notifyDataSetChanged()

                    binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_contacts__alreadySyncedLayout)

                    binding.emptyView.setVisibility(View.VISIBLE)
                    // Once the empty view is centred, the image is hidden when topOffset is
                    // greater than bottomMargin. For example, 300 against 120 gives GONE, and 80
                    // against 120 keeps it visible.
                    MainActivityFragment.Companion.setViewToBeCentered(rootView, binding.appBarLayout, binding.emptyView) { topOffset, bottomMargin ->
                        binding.fragmentContactListEmptyListImageView.visibility = (if (topOffset > bottomMargin) View.GONE else View.VISIBLE)
                    }
                }

                ContactsFragmentViewModel.ContactsResult.NotSyncedYet -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_contacts__notSyncedYetLayout)
                    MainActivityFragment.Companion.animateInitialViews(activity!!, binding.syncInitLayout.animatedImagesLayout.imageTopRightAnimatedView, binding.syncInitLayout.animatedImagesLayout.imageBottomLeftAnimatedView)
                }

                // A null value, before the view model has posted anything, shows the loader just
                // as Loading does.
                ContactsFragmentViewModel.ContactsResult.Loading, null -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_contact__loaderContainer)
                }

                // The grant button takes one of two paths. If contact upload is already allowed,
                // the permission dialog is started, or the contacts are loaded when startForResult
                // returns false. Otherwise the terms screen opens, and its result is handled in
                // onActivityResult.
                ContactsFragmentViewModel.ContactsResult.MissingPermissions -> {
                    val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.activity_main__inner_fragments__noPermissions)
                    binding.noPermissionsLayout.grantPermissionButton.setOnClickListener {
                        if (configsAppState.isAllowedToUploadContacts) {
                            if (!PermissionDialogActivity.startForResult(activity, this, REQUEST_PERMISSIONS, REQUIRE_SYSTEM_OVERLAY_PERMISSION, REQUIRED_PERMISSIONS)) {
                                viewModel.loadIfNeeded()
                            }
                        } else {
                            startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS)
                        }
                    }
                    binding.noPermissionsLayout.imageView.setImageResource(R.drawable.contacts_permission)
                    binding.noPermissionsLayout.descriptionTextView.setText(R.string.no_permissions_description)
                }
            }
        }

        // Called after the observer is attached, with the activity's lifecycle instead of this
        // view's.
        viewModel.init(lifecycle = activity!!.lifecycle)

        // Detaching the root always clears the selection. The FABs are updated only while the
        // fragment still has a view, because updateShowFabs uses the binding.
        binding.root.setOnDetachedListener {
            selectedContactsKeys.clear()
            if (view == null) { // check if fragment is being shown -> if not, don't handle this event
                return@setOnDetachedListener
            }
            updateShowFabs(false)
        }
        // MainActivity sets the page before this view exists when it opens on it.
        page?.let { showBirthdaysPage(it == MainActivityScreen.BIRTHDAYS) }
    }

    /**
     * Shows or hides the deletion FABs for the current selection size and swaps them with the
     * create-contact FAB. Returns early without a view.
     */
    fun updateShowFabs(animate: Boolean) {
        if (view == null) { // check if fragment is being shown -> if not, don't handle this event
            return
        }

        val selectedItemsCount = selectedContactsKeys.size
        val fabsShowing = selectedItemsCount > 0

        if (fabsShowing) {
            binding.deletionFabsLayout.root.visibility = View.VISIBLE
            // The count is formatted with the default locale so its digits match the user's
            // settings.
            binding.deletionFabsLayout.selectedCountTextView.text = String.format(Locale.getDefault(), "%d", selectedItemsCount)
        }

        //simply cancel previous animation in case this method is called serially
        binding.deletionFabsLayout.deleteFab.animate().cancel()
        binding.deletionFabsLayout.cancelDeletionFab.animate().cancel()

        // With 3 selected, scaleTo is 1 and scaleInverse is 0, so the deletion FABs grow and the
        // create FAB shrinks. With none selected, the values are swapped.
        val scaleTo = if (fabsShowing) 1.0f else 0.0f
        val scaleInverse = 1.0f - scaleTo

        val activity = activity!!
        // The create-contact FAB takes part only when a create-contact intent could be built on
        // this device.
        val shouldShowCreateContactFab = ThirdPartyIntentsUtil.prepareCreateContactIntent(activity, null, null) != null
        if (animate) {
            // When leaving deletion mode, the create FAB is made visible before it scales back up,
            // so the growth can be seen.
            if (!fabsShowing) {
                if (shouldShowCreateContactFab) {
                    binding.createNewContactFab.visibility = View.VISIBLE
                }
            }
            if (shouldShowCreateContactFab) {
                //hide normal fab + show cancel deletion fab
                binding.createNewContactFab.animate()
                    .scaleX(scaleInverse)
                    .scaleY(scaleInverse)
                    .withEndAction { if (fabsShowing) binding.createNewContactFab.visibility = View.GONE }
                    .start()
            }
            // The whole deletion layout is set to GONE only after the delete FAB finishes
            // shrinking. The cancel FAB shrinks over the same span inside that layout.
            binding.deletionFabsLayout.deleteFab.animate()
                .scaleX(scaleTo)
                .scaleY(scaleTo)
                .withEndAction { if (!fabsShowing) binding.deletionFabsLayout.root.visibility = View.GONE }
                .start()
            binding.deletionFabsLayout.cancelDeletionFab.animate()
                .scaleX(scaleTo)
                .scaleY(scaleTo)
                .start()
        } else {
            // The non-animated path jumps straight to the final state. It is used when the view is
            // created and when the root is detached.
            if (!fabsShowing) {
                binding.deletionFabsLayout.root.visibility = View.GONE
            }
            binding.createNewContactFab.visibility = if (fabsShowing || !shouldShowCreateContactFab) View.GONE else View.VISIBLE
            if (shouldShowCreateContactFab) {
                binding.createNewContactFab.scaleX = scaleInverse
                binding.createNewContactFab.scaleY = scaleInverse
            }
            binding.deletionFabsLayout.deleteFab.scaleX = scaleTo
            binding.deletionFabsLayout.deleteFab.scaleY = scaleTo
            binding.deletionFabsLayout.cancelDeletionFab.scaleX = scaleTo
            binding.deletionFabsLayout.cancelDeletionFab.scaleY = scaleTo
        }
    }

    /**
     * Photo size in pixels, set from a dimension resource in onViewCreated.
     */
    private var contactPhotoImageSize: Int = 0

    //region birthdays page (MainActivityScreen.BIRTHDAYS): ContactsBirthdaysListFragment over the contacts list
    /** Read by the inner list fragments' app-bar tracking; this tab's app bar does not collapse. */
    @JvmField var mAppBarIdle = true
    @JvmField var mAppBarExpanded = true

    /**
     * Last non-null screen given to setPage; a null screen leaves it unchanged.
     */
    private var page: MainActivityScreen? = null

    /**
     * The birthdays page is shown or hidden at once only when the view exists. Otherwise
     * onViewCreated applies the stored page.
     */
    override fun setPage(slidingMenuItem: MainActivityScreen?) {
        super.setPage(slidingMenuItem)
        if (slidingMenuItem != null) page = slidingMenuItem
        if (slidingMenuItem != null && view != null) showBirthdaysPage(slidingMenuItem == MainActivityScreen.BIRTHDAYS)
    }

    /**
     * Adds the birthdays fragment only if it is absent and removes it only if it is present.
     * commitNow makes the change take effect before the container's visibility is set. Returns
     * quietly if the layout has no birthdays container.
     */
    private fun showBirthdaysPage(show: Boolean) {
        val container = requireView().findViewById<View>(R.id.fragment_contacts__birthdaysContainer) ?: return
        val fm = childFragmentManager
        val current = fm.findFragmentByTag(ContactsBirthdaysListFragment.TAG)
        // Committing synchronously means a second call right away finds the fragment by tag and
        // does not add a duplicate.
        if (show && current == null) fm.beginTransaction().add(container.id, ContactsBirthdaysListFragment(), ContactsBirthdaysListFragment.TAG).commitNow()
        if (!show && current != null) fm.beginTransaction().remove(current).commitNow()
        // When the container sits in a ViewAnimator, showing it also makes it the displayed child.
        // Hiding it leaves the animator's current child as it is.
        container.visibility = if (show) View.VISIBLE else View.GONE
        (container.parent as? android.widget.ViewAnimator)?.let { if (show) it.displayedChild = it.indexOfChild(container) }
    }

    /** The birthdays page's filter toolbars: this tab has no filter menu. */
    fun onPrepareToolbarFilterMenuItem(toolbar: androidx.appcompat.widget.Toolbar?, screen: MainActivityScreen) {}

    /**
     * Returns the measured height once it is positive. Before layout, the height is 0, and
     * MATCH_PARENT (-1) is returned.
     */
    fun getContentHeightWhenExpanded(): Int = view?.height?.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT

    /** Called by the birthdays page when its list is loaded; search goes through ContactsSearchActivity here. */
    fun updateSearchUi(isListEmpty: Boolean) {}
    //endregion


    companion object {

        /**
         * Bundle key for the selected contact keys.
         */
        private const val SAVED_STATE_SELECTED_ITEMS = "SAVED_STATE_SELECTED_ITEMS"

        /**
         * Contacts group permissions and its overlay requirement, passed together to
         * PermissionDialogActivity.startForResult.
         */
        private val REQUIRED_PERMISSIONS = ContactsGroup.getPermissions()
        private val REQUIRE_SYSTEM_OVERLAY_PERMISSION = ContactsGroup.requiresOverlay()

        /**
         * Each request code is distinct so that onActivityResult can send each result to its own
         * branch.
         */
        private const val REQUEST_CONTACT_PERMISSION_FOR_CONTACTS_DUPLICATE_ITEM = 0x01
        private const val REQUEST_PERMISSIONS = 0x02
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS = 0x03
    }

    /**
     * Row holder for contacts. item keeps the contact bound last, so click listeners created once
     * per holder act on whichever contact the recycled row shows now.
     */
    private class ViewHolder(val itemBinding: ContactListItemBinding) : SpinningCheckableCircularViewHolder(
            itemBinding.root,
        itemBinding.friendPhotoView, itemBinding.selectionContainer, itemBinding.selectionCheckView, itemBinding.unselectedContainer) {
        var item: SyncDeviceContact? = null
    }

    /**
     * Positions, counts and item lookups all go through itemsFilter, so with a query active the
     * adapter sees only the matching rows. It also supplies the fast scroller's bubble text.
     */
    private inner class ContactsAdapter internal constructor(): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        RecyclerViewFastScroller.BubbleTextGetter {

        private val circularImageLoader: CircularImageLoader = CircularImageLoader()
        /**
         * The previous header decoration, passed back into SideHeaderHelper.createDecoration each
         * time the headers are rebuilt.
         */
        private var overlay: HeaderDecoration? = null

        /**
         * The unfiltered list. setData either replaces it or clears it in place, and the filter
         * reads it through originalList.
         */
        var items: ArrayList<ContactsFragmentViewModel.ListItem> = ArrayList(0)
        val itemsFilter: ItemsFilter<ContactsFragmentViewModel.ListItem>
        private val contactImagesManager = ContactImagesManager.INSTANCE

        init {
            // Stable ids rely on getItemId. The ids come from the items, which setData passes
            // through SideHeaderHelper.assignIds.
            setHasStableIds(true)
            // filters the adapter's current items
            itemsFilter = object : ItemsFilter<ContactsFragmentViewModel.ListItem>() {
                // A getter instead of a copy, so the filter always sees the current items after
                // setData replaces the reference.
                override val originalList: ArrayList<ContactsFragmentViewModel.ListItem> get() = items

                override fun notifyDataSetChanged() {
                    recreateHeaders()
                    this@ContactsAdapter.notifyDataSetChanged()
                }

                // A query matches contact rows by name; starred copies are left out.
                override fun isItemPassesFiltering(item: ContactsFragmentViewModel.ListItem, constraint: CharSequence): Boolean =
                    item.itemType == ContactsFragmentViewModel.ItemType.CONTACT && !item.isStarred &&
                        item.displayName?.contains(constraint, ignoreCase = true) == true
            }
        }

        /**
         * Positions refer to the filtered view; with no filter active, they index the full list.
         */
        private fun getItem(position: Int): ContactsFragmentViewModel.ListItem? {
            return itemsFilter.getItem(position)
        }

        override fun getItemCount(): Int {
            return itemsFilter.count
        }

        override fun getItemId(position: Int): Long {
            return getItem(position)!!.id
        }

        /**
         * The view type is the ordinal of ItemType, and onCreateViewHolder turns it back with
         * entries[viewType], so the enum order must stay stable.
         */
        override fun getItemViewType(position: Int) = getItem(position)!!.itemType.ordinal

        /**
         * Starred rows return no bubble text; every other row shows its section header.
         */
        override fun getTextToShowInBubble(i: Int): String? {
            return if (getItem(i)!!.isStarred) null else getItem(i)!!.header
        }

        /**
         * Only CONTACT rows are bound here; other row types get nothing from this method. Binding
         * stops if the fragment is gone.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (isFragmentGone(this@ContactsFragment)) {
                return
            }

            val itemViewType = getItemViewType(position)
            if (itemViewType != ContactsFragmentViewModel.ItemType.CONTACT.ordinal) {
                return
            }

            val holder = viewHolder as ViewHolder
            val item = getItem(position)!!
            val contactData = item.data!! as SyncDeviceContact

            val contactKey = contactData.getContactKey()

            // The check state comes from the shared key set and is applied without animation, so
            // recycled rows show the right selection.
            holder.setSelected(selectedContactsKeys.contains(contactKey), false)
            holder.item = contactData

            val name = contactData.displayName
            holder.itemBinding.friendNameView.setText(name)
            holder.itemBinding.friendNameView.setDrawablesRelativeRes(rightOrEnd = if (contactData.isStarred) R.drawable.favourite_icon else 0)

            // The social indicator is shown only if the metadata header has matches; a null at any
            // step counts as none.
            val connectedSocialNetworks: Boolean = contactData.metadata
                    ?.getHeader()
                    ?.getMatches()
                    ?.isNotEmpty()
                    ?: false
            holder.itemBinding.socialNetworkIndicator.visibility = if (connectedSocialNetworks) View.VISIBLE else View.GONE

            val phones = contactData.getPhones()
            // The first phone number, or null when the contact has no phones. It is passed to the
            // image loader together with the contact key.
            val contactPhone = phones
                    ?.getOrNull(0)
                    ?.getPhone()
                    ?.getNumber()

            // The photo is loaded on the fragment's executor at the size read in onViewCreated and
            // delivered to this holder.
            circularImageLoader.load(contactImagesManager, asyncTaskThreadPool, contactPhone, contactKey, null, name, contactPhotoImageSize, holder)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Maps the ordinal from getItemViewType back to its ItemType.
            val itemViewType = ContactsFragmentViewModel.ItemType.entries[viewType]

            return when (itemViewType) {
                ContactsFragmentViewModel.ItemType.PREMIUM -> ExtraItemPremiumViewHolder.Companion.create(
                    activity = activity as MainActivity,
                    layoutInflater = layoutInflater,
                    parent = viewGroup,
                    hasSideHeader = true,
                    prePurchaseScreen = PrePurchaseScreen.CONTACTS_LIST_FRAGMENT
                )

                ContactsFragmentViewModel.ItemType.FREE_GIFT -> ExtraItemFreeGiftViewHolder.Companion.create(
                    activity = activity as MainActivity,
                    layoutInflater = layoutInflater,
                    parent = viewGroup,
                    hasSideHeader = true
                )

                // A banner tap counts only while the fragment is present and the activity is
                // resumed. It records the press, asks the view model to refresh the extra rows and
                // opens the promotion intent when one is returned.
                ContactsFragmentViewModel.ItemType.APP_PROMOTION -> {
                    ExtraItemAppPromotionBannerViewHolder.Companion.create(layoutInflater = layoutInflater, parent = viewGroup) {
                        if (!isFragmentGone(this@ContactsFragment)) {
                            val currentActivity: ComponentActivity? = this@ContactsFragment.getActivity()
                            if ((currentActivity != null) && (currentActivity.lifecycle?.currentState?.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED) == true)) {
                                AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.CLICKED_ON_CONTACTS_FRAGMENT_APP_PROMOTION_LIST_ITEM)

                                AppPreferences.instance.appPromotionBannerPressed = true
                                viewModel.updateExtraItemsIfNeeded()
                                AppPromotionManager
                                    .prepareIntentForAppBannerAd(this@ContactsFragment.getActivity()!!, AppPromotionManager.PromotionType.BASIC)
                                    ?.let { popupWebViewIntent ->
                                        startActivity(popupWebViewIntent)
                                    }
                            }
                        }
                    }
                }

                // If the fragment is already gone, the holder is returned without listeners.
                ContactsFragmentViewModel.ItemType.CONTACT -> {
                    val itemBinding = ContactListItemBinding.inflate(layoutInflater, viewGroup, false)
                    val viewHolder = ViewHolder(itemBinding)
                    val currentActivity = this@ContactsFragment.getActivity()

                    if (isFragmentGone(this@ContactsFragment)) return viewHolder

                    // One intent per holder, reused on every tap; its extras are overwritten on
                    // each click.
                    val detailsActivityIntent = Intent(currentActivity, ContactDetailsActivity::class.java)
                    val viewContactClickListener = View.OnClickListener {
                        if (isFragmentGone(this@ContactsFragment)) return@OnClickListener

                        val contactData: SyncDeviceContact ?= viewHolder.item

                        // In deletion mode a tap toggles selection; otherwise it opens the details
                        // screen with the contact and the cached photo bitmap.
                        if (!selectedContactsKeys.isEmpty()) {
                            selectOrDeselectItemForMultiSelection(contactData, viewHolder)
                        } else {
                            detailsActivityIntent.putExtra("extra_contact_details_object", contactData)
                            ContactDetailsActivity.prepareIntent(detailsActivityIntent, contactData, viewHolder.getCachedBitmap(), ContactDetailsLauncher::class.java)

                            startActivity(detailsActivityIntent)
                        }
                    }
                    itemBinding.root.setOnClickListener(viewContactClickListener)
                    viewHolder.getCircularContactView().setOnClickListener(viewContactClickListener)

                    // A long press toggles selection whether or not deletion mode is already on,
                    // and always consumes the event, so no click follows it.
                    val longClickListener = View.OnLongClickListener {
                        if (isFragmentGone(this@ContactsFragment)) return@OnLongClickListener true

                        selectOrDeselectItemForMultiSelection(viewHolder.item, viewHolder)
                        return@OnLongClickListener true
                    }
                    viewHolder.getCircularContactView().setOnLongClickListener(longClickListener)
                    itemBinding.root.setOnLongClickListener(longClickListener)
                    viewHolder
                }
            }
        }

        /**
         * Rebuilds the side-header decoration from the filtered items, passing in the previous
         * decoration.
         */
        fun recreateHeaders() {
            overlay = SideHeaderHelper.createDecoration(
                    binding.recyclerView,
                    adapter,
                    layoutInflater,
                    overlay,
                    itemsFilter)

        }

        /**
         * Toggles one key and refreshes the FABs. With {a} selected, tapping b gives {a, b} and a
         * count of 2; tapping a then gives {b}. Emptying the set hides the deletion FABs.
         */
        fun selectOrDeselectItemForMultiSelection(contactData: SyncDeviceContact?, viewHolder: ViewHolder) {
            val contactKey = contactData!!.getContactKey()!!
            val shouldCheckItem = !selectedContactsKeys.contains(contactKey)

            if (shouldCheckItem) {
                selectedContactsKeys.add(contactKey)
            } else {
                selectedContactsKeys.remove(contactKey)
            }
            viewHolder.setSelected(shouldCheckItem, true)
            updateShowFabs(true)
        }

        /**
         * Null empties the current list in place; otherwise the caller's list becomes the
         * adapter's list. Ids are assigned and headers rebuilt before the adapter is notified.
         */
        fun setData(contactsListItems: ArrayList<ContactsFragmentViewModel.ListItem>?) {
            if (contactsListItems == null) {
                items.clear()
            } else {
                items = contactsListItems
            }

            SideHeaderHelper.assignIds(items)

            recreateHeaders()
            notifyDataSetChanged()
        }
    }
}
