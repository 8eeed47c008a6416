/*
 * Shows the call history list inside the main screen by observing a view model result and
 * switching an animator between a loader, the list, a no-permissions panel and a caller ID intro
 * panel. A RecyclerView adapter draws date headers, contact rows and extra promo rows taken from
 * the per-page item map of a successful result. A filter spinner in a toolbar picks which page of
 * that map is shown. Long-pressing rows fills a set of selected ids, and that set drives the swap
 * between the dial pad button and the delete and cancel buttons. A shared handler of unrecognized
 * caller IDs reports which contacts are being looked up, and their rows then show a progress bar.
 */
package com.dormezo.activities.main_activity.fragment_history

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildByIdAnimated
import app.collections.CollectionUtils
import app.collections.collectionSize
import com.dormezo.activities.caller_id_demo.CallerIdDemoActivity
import com.dormezo.activities.contact_details.ContactDetailsNavigation
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityFragment
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemAppPromotionBannerViewHolder
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemFreeGiftViewHolder
import com.dormezo.activities.main_activity.extra_list_item.ExtraItemPremiumViewHolder
import com.dormezo.activities.main_activity.fragment_history.activity_dialer.DialerActivity
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.activities.search.SearchActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.activities.system_alert_permission.SystemAlertPermissionActivity
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.caller_id.UnrecognizedCallerIdsHandler
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.listeners.DateChangedBroadcastReceiver
import com.dormezo.syncmeapp.R
import app.ui.binding.FragmentHistoryBinding
import app.ui.binding.HistoryHeaderBinding
import app.ui.binding.HistoryListItemBinding
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.ui.DrawerLayoutView
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import com.dormezo.utils.date_generator.DateNameGenerator
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.CircularImageLoader.SpinningCheckableCircularViewHolder
import com.dormezo.utils.types.PhoneTypeUtils
import app.contactdetails.HistoryContactDetailsFactory
import app.callerid.convert.WrapperToContactConverter
import lifecycle.LifecycleEvent
import app.util.isFragmentGone
import app.util.resolveColor
import app.util.resolveFragmentThemeColor
import app.util.resolveThemeColor
import app.util.setDrawablesRelativeRes
import app.util.setOnDetachedListener
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import app.monitor.NetworkStateLiveData
import app.permissions.groups.PhoneDataGroup
import permissions.PermissionGroup
import permissions.PermissionHelper
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding

/**
 * Lifecycle order matters here: onAttach registers the caller ID listener, onCreateView fetches
 * the view model, onViewCreated wires every view and observer, onDestroyView cancels photo loads
 * and onDetach unregisters the listener.
 */
@SuppressLint("UseRequireInsteadOfGet")
class HistoryFragment : MainActivityFragment(R.layout.fragment_history) {
    /**
     * Bundle keys for state kept across view recreation, plus request codes that onActivityResult
     * routes on.
     */
    companion object {
        private const val SAVED_STATE_SELECTED_ITEMS = "SAVED_STATE_SELECTED_ITEMS"
        private const val LAST_ITEM_SHOWN_STATE = "LAST_ITEM_SHOWN_STATE"

        /**
         * Comes back from the permission dialog, started either from the no-permissions button or
         * from the accept-terms result.
         */
        private const val REQUEST_PERMISSIONS = 1
        /**
         * Used when search is opened before the contacts upload terms are accepted; on success the
         * search screen is opened.
         */
        private const val REQUEST_ACCEPT_TERMS = 2
        /**
         * Used when the no-permissions button is pressed before the terms are accepted; the result
         * then continues into the permission flow.
         */
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS = 3
        /**
         * Identifies the loader that switchToDisabledCallerIdMode destroys in the activity's
         * LoaderManager.
         */
        private val LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        /**
         * The permission groups that are requested from the dialog and checked again in
         * onActivityResult.
         */
        private val REQUIRED_PERMISSIONS = PhoneDataGroup.getPermissions()
    }

    /**
     * Represents a filter item
     * @property textResId UI text resource id of the filter
     * @property imageResId UI icon resource id of the filter
     * @property historyFragmentPage type of RecentCalls (or null if "delete history")
     */
    class FilterItem(
        @StringRes val textResId: Int,
        @DrawableRes val imageResId: Int,
        val historyFragmentPage: HistoryFragmentPage?
    )

    /**
     * Keys of historyFragmentPageToListItemsMap in a Success result. The current value is saved as
     * a Serializable and restored on recreation, and ALL is the default.
     */
    enum class HistoryFragmentPage {
        ALL,
        INCOMING_CALLS,
        OUTGOING_CALLS,
        MISSED_CALLS
    }

    //view references
    private val binding by viewBinding(FragmentHistoryBinding::bind)
    /**
     * Created in onViewCreated, so setData, setLoadingProgressItems and the click listeners must
     * not run before the view exists.
     */
    private lateinit var adapter: ContactsAdapter

    /**
     * Holds the ids of selected rows together with the recent-call ids grouped under them. A
     * non-empty set means multi-selection mode, and the whole set is handed to deleteItemsById.
     */
    private val selectedContactsIds = HashSet<Long>()

    /**
     * Runs contact photo loads started by the adapter; onDestroyView cancels every pending task so
     * none finishes into views that are gone.
     */
    private val imageLoadingAsyncTaskThreadPool = AsyncTaskManager(1, 3, 60)
    private val contactImagesManager = ContactImagesManager.INSTANCE

    //objects as helpers
    private val unrecognizedCallerIdsHandler = UnrecognizedCallerIdsHandler.INSTANCE

    /**
     * Added in onAttach and removed in onDetach, so lookup progress is shown only while the
     * fragment is attached.
     */
    private val unrecognizedCallerIdsHandlerListener = object : UnrecognizedCallerIdsHandler.IUnrecognizedCallerIdsHandlerListener {
        override fun onError() {
            // On a failed lookup, every row's progress indicator is cleared.
            setLoadingProgressItems(null)
        }

        override fun onStarted() {
            // When a lookup starts, the rows in the handler's current list get progress bars.
            setLoadingProgressItems(unrecognizedCallerIdsHandler.currentlyProcessedList)
        }

        // With no update, the progress bars are simply cleared. With an update, the view model
        // reloads, and its new Success result runs setData again with the handler's current list.
        override fun onUpdated(isUpdated: Boolean) {
            if (!isUpdated) {
                setLoadingProgressItems(null)
            } else {
                viewModel.loadIfNeeded()
            }
        }
    }

    //fragment attributes
    private var contactPhotoImageSize: Int = 0

    /**
     * Stored in onCreateView and used by the adapter to inflate header and contact rows, which is
     * why it is dereferenced with !! there.
     */
    private var inflater: LayoutInflater? = null

    //data sources
    internal lateinit var viewModel: HistoryFragmentViewModel

    /**
     * The page currently shown. setPage reloads rows only when a different page is requested, so
     * this value also acts as a guard.
     */
    internal var historyFragmentPage: HistoryFragmentPage = HistoryFragmentPage.ALL
    /**
     * Remembered by setEmptyListContent so a recreated view can show the same empty-list image and
     * text; 0 means nothing has been set yet.
     */
    private var emptyListImageResId: Int = 0
    private var emptyListTextResId: Int = 0

    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Reference date for header names and for the today highlight. It is replaced when the
     * date-change receiver fires and is passed to that receiver on each resume.
     */
    var today: Calendar = Calendar.getInstance()

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // The view model is scoped to the activity, so its state outlives this fragment's view; it
        // is initialized with the activity's lifecycle.
        viewModel.init(activity!!.lifecycle)

        // Pixel size handed to every photo load in onBindViewHolder.
        contactPhotoImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
        // A new adapter is built on every view creation, so theme colors and date naming are
        // resolved again from the current activity.
        adapter = ContactsAdapter()

        // On each connectivity change that reports connected while a check is required, a
        // background thread hands all contact id entities of the current Success result to the
        // handler. Any other result makes the thread return without work.
        NetworkStateLiveData(this.activity!!.application).observe(viewLifecycleOwner) { isConnected ->
            if (isConnected && UnrecognizedCallerIdsHandler.INSTANCE.isCheckRequired()) {
                thread {
                    val success = viewModel.liveData.value as? HistoryFragmentViewModel.RecentsResult.Success ?: return@thread
                    unrecognizedCallerIdsHandler.handle(success.allContactsIdsEntities)
                }
            }
        }

        // The search bar's action goes through goToSearchActivityIfPossible, so the terms gate and
        // resumed-state check apply to it.
        binding.searchBarView.initialize(this@HistoryFragment.activity as AppCompatActivity, this@HistoryFragment, R.string.search, R.drawable.ic_search_bar_logo, PrePurchaseScreen.HISTORY_FRAGMENT_VIA_SEARCH_BAR) { goToSearchActivityIfPossible() }
        // The fragment's own toolbar gets the filter spinner; each header row created by the
        // adapter gets another one.
        onPrepareToolbarFilterMenuItem(binding.filterToolbar)

        binding.recyclerView.setHasFixedSize(false)
        binding.recyclerView.adapter = adapter

        // The empty-list image is shown only in portrait; setData may hide it later when there is
        // not enough vertical room.
        binding.emptyListImageView.isVisible = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // On a first creation the stored id is 0, so the text stays empty until setPage sets it
        // further down.
        binding.emptyListTextView.text = if (emptyListTextResId == 0) null else getString(emptyListTextResId)
        binding.emptyListImageView.setImageResource(emptyListImageResId)
        // A fresh start shows the dial pad and hides the deletion buttons without animation. On
        // restore, saved selected ids are copied back and setShowFabs(false) then finds a
        // non-empty selection and shows the deletion buttons with the count.
        if (savedInstanceState == null) {
            setShowFabs(false, false, 0)
        } else {
            savedInstanceState.getLongArray(SAVED_STATE_SELECTED_ITEMS)?.let { selectedContactIds ->
                if (selectedContactIds.isNotEmpty()) {
                    CollectionUtils.addAllLongs(selectedContactIds, selectedContactsIds)
                    setShowFabs(false)
                }
            }
        }

        // The panel shown when the view model reports missing permissions.
        binding.noPermissions.permissionImageView.setImageResource(R.drawable.call_log_permission)
        binding.noPermissions.permissionTextView.setText(R.string.no_permissions_description)
        binding.noPermissions.permissionButton.setOnClickListener {
            // With terms accepted, the permission groups are requested first. When
            // requestPermissionGroups returns false, the overlay permission is checked next: its
            // screen opens if it is not granted, otherwise the list reloads through
            // onGrantedAllNeededPermissions. Without accepted terms, the terms screen opens first.
            if (AppPreferences.instance.isAllowedToUploadContacts) {
                if (!PermissionDialogActivity.requestPermissionGroups(this@HistoryFragment.activity, this@HistoryFragment, REQUEST_PERMISSIONS, false, REQUIRED_PERMISSIONS)) {
                    if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity!!)) {
                        startActivity(Intent(context!!, SystemAlertPermissionActivity::class.java))
                    } else {
                        onGrantedAllNeededPermissions()
                    }
                }
            } else {
                startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS)
            }
        }

        (binding.emptyView).isVisible = adapter.itemCount == 0

        // Taps are ignored unless the fragment is resumed, so taps during a transition cannot
        // start the dialer.
        binding.dialPadFab.setOnClickListener { fab ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                startActivity(Intent(context!!, DialerActivity::class.java))
            }
        }

        binding.deleteAndCancelFabs.deleteFabContainer.setOnClickListener { deleteSelectedItems() }
        binding.deleteAndCancelFabs.cancelDeleteFab.setOnClickListener { cancelDeletionMode() }

        // Needs the activity's drawer layout to exist already, since it is looked up by id.
        initDrawer()

        // The two intro images start fully transparent; the detach listener below puts them back
        // to this same state.
        binding.initialView.activatedImages.topRightAnimatedView.alpha = 0f
        binding.initialView.activatedImages.bottomLeftAnimatedView.alpha = 0f

        // The demo tap is recorded in analytics before the demo screen opens.
        binding.initialView.showDemoButton.setOnClickListener {
            AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.PRESSED_ON_SHOW_CALLER_ID_DEMO_BUTTON)
            startActivity(CallerIdDemoActivity.createIntent(activity!!))
        }

        binding.initialView.activateButton.setOnClickListener {
            SettingsActivity.openCategory(activity!!, SettingsActivity.MainCategory.CallerId)
        }

        // The loader stays visible until the first result arrives from the observer below.
        binding.animator.displayChildByIdAnimated(R.id.loaderContainer)

        // The page was saved by onSaveInstanceState. The typed getSerializable overload is used
        // only above API 33, and the older call is used otherwise.
        if (savedInstanceState != null) {
            val serializable = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(LAST_ITEM_SHOWN_STATE, HistoryFragmentPage::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable(LAST_ITEM_SHOWN_STATE) as? HistoryFragmentPage
            }
            // onSaveInstanceState always writes this key, so a restored bundle holds a page; a
            // bundle without it would throw here.
            setPage(serializable!!)
        } else {
            // The field already holds ALL, so this call sets only the empty-list text and image
            // and triggers no reload.
            setPage(HistoryFragmentPage.ALL)
        }

        setCurrentFragment(false)

        // Maps each view model result to one animator child; Success and SuccessEmpty also refresh
        // the list.
        viewModel.liveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is HistoryFragmentViewModel.RecentsResult.Success -> {
                    binding.animator.displayChildByIdAnimated(R.id.fragment_history__contentView)

                    // The rows for the current filter; null when the map has no entry for that
                    // page, which leaves the list empty.
                    val listItems = result.historyFragmentPageToListItemsMap[historyFragmentPage]
                    // A non-empty list already being processed by the handler is reused. Otherwise
                    // a new lookup over all entities starts, and whatever handle returns marks the
                    // rows in progress.
                    val currentlyProcessedList = unrecognizedCallerIdsHandler.currentlyProcessedList.takeIf { !it.isNullOrEmpty() } ?: unrecognizedCallerIdsHandler.handle(result.allContactsIdsEntities)

                    setData(listItems, currentlyProcessedList)
                }
                HistoryFragmentViewModel.RecentsResult.SuccessEmpty -> {
                    binding.animator.displayChildByIdAnimated(R.id.fragment_history__contentView)

                    // An empty history resets the filter to ALL. setData(null, null) then leaves
                    // zero rows, so the empty view shows.
                    setPage(HistoryFragmentPage.ALL)
                    setData(null, null)
                }

                HistoryFragmentViewModel.RecentsResult.MissingPermissions -> {
                    switchToNoPermissions()
                }

                HistoryFragmentViewModel.RecentsResult.CallerIdDisabled -> {
                    switchToDisabledCallerIdMode()
                }

                // A null value, before the first result, is treated like Loading.
                HistoryFragmentViewModel.RecentsResult.Loading, null -> {
                    binding.animator.displayChildByIdAnimated(R.id.loaderContainer)
                }
            }
        }

        //cancel various stuff if needed
        binding.root.setOnDetachedListener {
            // Runs when the root view detaches. It returns early if the fragment's view is already
            // gone, and otherwise resets the buttons without animation and stops the intro
            // animations, leaving both images transparent.
            if (view == null) return@setOnDetachedListener
            setShowFabs(false, false, 0)
            binding.initialView.activatedImages.topRightAnimatedView.animate().cancel()
            binding.initialView.activatedImages.bottomLeftAnimatedView.animate().cancel()
            binding.initialView.activatedImages.topRightAnimatedView.alpha = 0f
            binding.initialView.activatedImages.bottomLeftAnimatedView.alpha = 0f
        }
    }

    /**
     * Reloads only when the current result is MissingPermissions; a list that is already loaded,
     * loading or disabled is left alone.
     */
    private fun onGrantedAllNeededPermissions() {
        if (viewModel.liveData.value == HistoryFragmentViewModel.RecentsResult.MissingPermissions) {
            viewModel.loadIfNeeded()
        }
    }

    /**
     * Does nothing unless the fragment is resumed. Without accepted terms it opens the terms
     * screen, and onActivityResult opens search once they are accepted.
     */
    @SuppressLint("MissingPermission")
    fun goToSearchActivityIfPossible() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        if (AppPreferences.instance.isAllowedToUploadContacts) {
            startActivity(Intent(context!!, SearchActivity::class.java))
        } else {
            startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS)
        }
    }

    /**
     * True while in multi-selection mode.
     */
    private fun hasSelectedItems(): Boolean {
        return selectedContactsIds.isNotEmpty()
    }

    /**
     * Runs before onViewCreated, so viewModel is set before onViewCreated's first use of it. The
     * activity-scoped provider means other holders of the same activity share this instance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(activity!!).get(HistoryFragmentViewModel::class.java)
        this.inflater = inflater
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The no-permissions and intro panels each replace the content and carry their own hamburger
     * toolbar, so each gets a separate toggle on the same drawer. syncState sets each icon to the
     * drawer's current open or closed state.
     */
    private fun initDrawer() {
        val activity = activity!!
        val drawerLayoutView = activity.findViewById<DrawerLayoutView>(R.id.activity_main__drawerLayout)
        drawerLayoutView.initialize()

        val drawerToolbarArray = arrayOf(
            binding.noPermissions.hamburgerToolbar,
            binding.initialView.hamburgerToolbar
        )

        drawerToolbarArray.forEach { toolbar ->
            val toggle = ActionBarDrawerToggle(
                activity, drawerLayoutView,
                toolbar, R.string.open_drawer, R.string.close_drawer
            )
            drawerLayoutView.addDrawerListener(toggle)
            toggle.syncState()
        }
    }

    /**
     * Skipped when the fragment is gone. Otherwise it inflates the filter menu into the given
     * toolbar and gives its spinner five entries; the last one has a null page and stands for
     * clearing history. Used for the fragment's toolbar and for every header row created.
     */
    fun onPrepareToolbarFilterMenuItem(filterToolbar: Toolbar) {
        if (this.isFragmentGone) return

        filterToolbar.inflateMenu(R.menu.filter_menu)
        val menuItem = filterToolbar.menu.findItem(R.id.filterMenuItem)
        val spinner = menuItem.actionView as Spinner

        // Entry order is the spinner position order; the ALL entry uses 0 for no icon.
        val spinnerAdapterItems = arrayListOf(
            FilterItem(R.string.fragment_history__show_all_history_items, 0, HistoryFragmentPage.ALL),
            FilterItem(R.string.fragment_history__show_incoming_calls, R.drawable.incoming_icon, HistoryFragmentPage.INCOMING_CALLS),
            FilterItem(R.string.fragment_history__show_outgoing_calls, R.drawable.outgoing_icon, HistoryFragmentPage.OUTGOING_CALLS),
            FilterItem(R.string.fragment_history__show_missed_calls, R.drawable.ic_call_missed_24_px, HistoryFragmentPage.MISSED_CALLS),
            FilterItem(R.string.clear_history, R.drawable.filter_ic_clear_history, null)
        )

        spinner.adapter = FilterSpinnerAdapter(this.activity!!, spinnerAdapterItems, this)
    }

    /**
     * A receiver is registered on every resume. When the date changes, today is refreshed and all
     * rows rebind, so header names and the today highlight move to the new date.
     */
    override fun onResume() {
        super.onResume()
        val receiver = object : DateChangedBroadcastReceiver() {
            override fun onDateChanged(previousDate: Calendar, newDate: Calendar) {
                today = Calendar.getInstance()
                binding.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
        receiver.registerOnResume(activity as AppCompatActivity, today, this)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Selected ids are written only when there are any; onViewCreated copes with a missing key
     * through ?.let. The page is always written, which restoring depends on.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (selectedContactsIds.isNotEmpty()) {
            outState.putLongArray(SAVED_STATE_SELECTED_ITEMS, selectedContactsIds.toLongArray())
        }
        outState.putSerializable(LAST_ITEM_SHOWN_STATE, historyFragmentPage)
    }

    /**
     * Paired with removeListener in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        unrecognizedCallerIdsHandler.addListener(unrecognizedCallerIdsHandlerListener)
    }

    /**
     * Turns the handler's processed entities into an id set for the adapter, swaps in the rows,
     * and syncs the buttons to the selection without animation. When no rows remain, the empty
     * view is centered. For example, an app bar 200 px tall and an empty view 150 px tall hide the
     * image, since 200 > 150.
     */
    fun setData(items: ArrayList<HistoryFragmentViewModel.ListItem>?, currentlyProcessedList: List<ContactIdEntity>?) {
        // add scanned contactsIdsEntities to contactsIdsBeingProgressed
        val contactsIdsBeingProgressed = HashSet<Long>().apply {
            currentlyProcessedList?.forEach { contactIdEntity ->
                add(contactIdEntity._id)
            }
        }

        adapter.setData(items, contactsIdsBeingProgressed)
        setShowFabs(false)

        val isEmpty = adapter.itemCount == 0
        binding.emptyView.isVisible = isEmpty
        if (isEmpty) {
            setViewToBeCentered(view!!, binding.appBarLayout, binding.emptyView) { appBarHeight, emptyViewHeight ->
                binding.emptyListImageView.isVisible = appBarHeight <= emptyViewHeight
            }
        }
    }

    /**
     * While rows are selected, back only leaves selection mode and is consumed; otherwise the base
     * class handles it.
     */
    override fun onBackPressed(): Boolean {
        return if (hasSelectedItems()) {
            cancelDeletionMode()
            true
        } else super.onBackPressed()
    }

    /**
     * Visible selected holders are deselected with animation first. The full rebind after clearing
     * the set resets holders not on screen, and setShowFabs(true) then finds an empty selection
     * and animates back to the dial pad.
     */
    fun cancelDeletionMode() {
        //cancel any selected items
        for (i in 0 until binding.recyclerView.childCount) {
            val child = binding.recyclerView.getChildAt(i)
            (binding.recyclerView.getChildViewHolder(child) as? ViewHolder)?.let {viewHolder ->
                if (viewHolder.itemView.isSelected) {
                    viewHolder.setSelected(false, true)
                }
            }
        }
        selectedContactsIds.clear()
        adapter.notifyDataSetChanged()

        setShowFabs(true)
    }

    /**
     * The selection is handed to the view model for deletion, then cleared, and the buttons
     * animate back to the dial pad.
     */
    @SuppressLint("StaticFieldLeak")
    fun deleteSelectedItems() {
        viewModel.deleteItemsById(selectedContactsIds)

        selectedContactsIds.clear()
        setShowFabs(true)
    }

    /**
     * A null page, from the clear-history entry, changes nothing. The empty-list content is set
     * for every non-null page, but rows are swapped only when the page differs and the current
     * result is Success. For example, going from ALL to MISSED_CALLS stores MISSED_CALLS and shows
     * that page's rows from the map.
     */
    internal fun setPage(historyFragmentPage: HistoryFragmentPage?) {
        when (historyFragmentPage) {
            HistoryFragmentPage.ALL -> setEmptyListContent(R.string.empty_list__no_items, R.drawable.no_call_history_image)
            HistoryFragmentPage.INCOMING_CALLS -> setEmptyListContent(R.string.fragment_history__incoming_calls__empty_list, R.drawable.contacts_no_data_incoming_calls)
            HistoryFragmentPage.OUTGOING_CALLS -> setEmptyListContent(R.string.fragment_history__outgoing_calls__empty_list, R.drawable.contacts_no_data_outgoing_calls)
            HistoryFragmentPage.MISSED_CALLS -> setEmptyListContent(R.string.fragment_history__missed_calls__empty_list, R.drawable.contacts_no_data_incoming_calls)
            null -> {}
        }

        // The field is updated before the Success check, so without a Success result the new page
        // still applies once data arrives in the observer.
        if (historyFragmentPage != null && this@HistoryFragment.historyFragmentPage != historyFragmentPage) {
            this@HistoryFragment.historyFragmentPage = historyFragmentPage

            val success = viewModel.liveData.value as? HistoryFragmentViewModel.RecentsResult.Success ?: return
            val listItems = success.historyFragmentPageToListItemsMap[historyFragmentPage]
            val currentlyProcessedList = unrecognizedCallerIdsHandler.currentlyProcessedList
            setData(listItems, currentlyProcessedList)
        }
    }

    /**
     * Stores the ids as well as applying them, so onViewCreated can reapply them after the view is
     * recreated.
     */
    private fun setEmptyListContent(@StringRes emptyViewListTextResId: Int, @DrawableRes emptyViewListImageResId: Int) {
        binding.emptyListTextView.setText(emptyViewListTextResId)
        binding.emptyListImageView.setImageResource(emptyViewListImageResId)

        this.emptyListTextResId = emptyViewListTextResId
        this.emptyListImageResId = emptyViewListImageResId
    }

    /**
     * Pending photo loads target holders of the destroyed view, so they are all cancelled here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        imageLoadingAsyncTaskThreadPool.cancelAll(true)
    }

    override fun onDetach() {
        super.onDetach()
        unrecognizedCallerIdsHandler.removeListener(unrecognizedCallerIdsHandlerListener)
    }

    /**
     * An empty or null list clears progress only if some row currently shows it, which avoids a
     * needless full rebind. Otherwise the set is replaced and every row rebinds.
     */
    fun setLoadingProgressItems(currentlyProcessedList: List<ContactIdEntity>?) {
        if (currentlyProcessedList.isNullOrEmpty()) {
            //only clear if there are items that are being progressed at the moment
            if (!adapter.contactsIdsBeingProgressed.isNullOrEmpty()) {
                adapter.contactsIdsBeingProgressed!!.clear()
                adapter.notifyDataSetChanged()
            }
        } else {
            val contactsIdsBeingProgressed = HashSet<Long>().apply {
                currentlyProcessedList.forEach { add(it._id) }
            }
            adapter.setLoadingProgressItemsIds(contactsIdsBeingProgressed)
        }
    }

    /**
     * Continues the permission flows begun from the no-permissions button and the search gate;
     * every branch first requires that the upload terms are accepted.
     */
    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val context = activity

        when (requestCode) {
            // After the permission dialog, if all groups are granted but the overlay permission is
            // not, its screen is opened.
            REQUEST_PERMISSIONS -> {
                if (AppPreferences.instance.isAllowedToUploadContacts) {
                    if (PermissionHelper.hasAllGroupPermissions(context!!, REQUIRED_PERMISSIONS)) {
                        if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)) {
                            startActivity(Intent(this.context!!, SystemAlertPermissionActivity::class.java))
                        }
                    }
                }
            }
            // Stops when the contacts group is not granted, or when requestPermissionGroups
            // returns true. Otherwise it opens the overlay screen when needed, or else reloads.
            REQUEST_ACCEPT_TERMS_AND_PERMISSIONS -> {
                if (AppPreferences.instance.isAllowedToUploadContacts) {
                    if (!PermissionHelper.hasGroupPermission(context!!, PermissionGroup.CONTACTS)) {
                        return
                    }

                    if (PermissionDialogActivity.requestPermissionGroups(context, this, REQUEST_PERMISSIONS, false, REQUIRED_PERMISSIONS)) {
                        return
                    }

                    if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)) {
                        startActivity(Intent(this.context!!, SystemAlertPermissionActivity::class.java))
                    } else {
                        onGrantedAllNeededPermissions()
                    }
                }
            }
            // The search screen opens only once the terms have been accepted.
            REQUEST_ACCEPT_TERMS -> {
                // The loader is shown before search starts, so the list is hidden while search
                // opens.
                if (AppPreferences.instance.isAllowedToUploadContacts) {
                    binding.animator.displayChildByIdAnimated(R.id.loaderContainer)
                    startActivity(Intent(this.context!!, SearchActivity::class.java))
                }
            }
        }
    }

    /**
     * Shows the deletion buttons exactly when the selection is non-empty, with its size as the
     * count.
     */
    private fun setShowFabs(animate: Boolean) {
        setShowFabs(hasSelectedItems(), animate, selectedContactsIds.collectionSize())
    }

    /**
     * When showing, the deletion container is made visible and its count set first, so the
     * scale-in can be seen. When hiding, the container is hidden at once, or after the scale-out
     * ends when animating. newVisibility is 1 or 0 and the dial pad always gets the complement:
     * with 3 selected and animate true, the count reads 3, the dial pad shrinks from 1 to 0 and is
     * then hidden, and the delete and cancel buttons grow from 0 to 1.
     */
    fun setShowFabs(showDeletionFabs: Boolean, animate: Boolean, selectedItemsCount: Int) {
        if (showDeletionFabs)
        {
            binding.deleteAndCancelFabs.root.isVisible = showDeletionFabs
            (binding.deleteAndCancelFabs.deleteFabCountTextView).text =
                String.format(Locale.getDefault(), "%d", selectedItemsCount)
        }

        // Cancels running animations so their end actions do not fight with the state set below.
        binding.deleteAndCancelFabs.deleteFabContainer.animate().cancel()
        binding.deleteAndCancelFabs.cancelDeleteFab.animate().cancel()
        val newVisibility = if (showDeletionFabs) 1f else 0f

        if (animate) {
            if (!showDeletionFabs) binding.dialPadFab.isVisible = true

            binding.dialPadFab.animate().scaleX(1f - newVisibility).scaleY(1f - newVisibility).withEndAction {
                if (showDeletionFabs) binding.dialPadFab.isVisible = false
            }.start()
            binding.deleteAndCancelFabs.deleteFabContainer.animate().scaleX(newVisibility).scaleY(newVisibility).withEndAction {
                if (!showDeletionFabs) binding.deleteAndCancelFabs.root.isVisible = showDeletionFabs
            }.start()

            binding.deleteAndCancelFabs.cancelDeleteFab.animate().scaleX(newVisibility).scaleY(newVisibility).start()
        } else {
            if (!showDeletionFabs) binding.deleteAndCancelFabs.root.isVisible = showDeletionFabs

            binding.dialPadFab.isVisible = !showDeletionFabs
            binding.dialPadFab.scaleX = 1f - newVisibility
            binding.dialPadFab.scaleY = 1f - newVisibility
            binding.deleteAndCancelFabs.deleteFabContainer.scaleX = newVisibility
            binding.deleteAndCancelFabs.deleteFabContainer.scaleY = newVisibility
            binding.deleteAndCancelFabs.cancelDeleteFab.scaleX = newVisibility
            binding.deleteAndCancelFabs.cancelDeleteFab.scaleY = newVisibility
        }
    }

    /**
     * Shows the no-permissions panel in place of the list.
     */
    private fun switchToNoPermissions() {
        val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
        binding.animator.displayChildByIdAnimated(R.id.activity_main__inner_fragments__noPermissions)
    }

    /**
     * Destroys the loader registered under LOADER_ID, shows the intro panel with its animated
     * images, and empties the list so no old rows remain behind the panel.
     */
    private fun switchToDisabledCallerIdMode() {
        LoaderManager.getInstance(activity!!).destroyLoader(LOADER_ID)

        binding.animator.displayChildByIdAnimated(R.id.fragment_history__initialView)
        animateInitialViews(activity!!, binding.initialView.activatedImages.topRightAnimatedView, binding.initialView.activatedImages.bottomLeftAnimatedView)
        setData(null, null)
    }

    /**
     * A contact row holder. Click listeners made in onCreateViewHolder read item, which
     * onBindViewHolder reassigns each time the holder is reused for another row.
     */
    private class ViewHolder(val itemBinding: HistoryListItemBinding) : SpinningCheckableCircularViewHolder(
        itemBinding.root,
        itemBinding.photoImageView,
        itemBinding.fragmentHistoryListviewItemSelectionView,
        itemBinding.fragmentHistoryListviewItemSelectionVView
    ) {
        var item: HistoryFragmentViewModel.ListItem.Contact? = null
    }

    //region rcv.Adapter
    private inner class ContactsAdapter constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Loads contact photos into row holders through the fragment's thread pool; the colors and
         * helpers below are resolved once, when the adapter is built.
         */
        val circularImageLoader = CircularImageLoader()

        /**
         * Used for the title, description and photo stroke of spam rows.
         */
        val spamOrBlockedTextColor: Int = resolveColor(this@HistoryFragment.activity!!, R.color.spamColor)
        val descTextViewTextColor: Int = resolveThemeColor(this@HistoryFragment.activity!!, android.R.attr.textColorSecondary)
        val titleTextColor: Int = resolveThemeColor(this@HistoryFragment.activity!!, android.R.attr.textColorPrimary)
        /**
         * Turns a header's calendar into a name relative to today.
         */
        val dateNameGenerator = DateNameGenerator.DateNameGenerator2(activity!!)
        val phoneNumberUtils: PhoneTypeUtils = PhoneTypeUtils()

        @ColorInt
        val todayHeaderColor = resolveThemeColor(this@HistoryFragment.activity!!, androidx.appcompat.R.attr.colorPrimaryDark)

        /**
         * The rows now shown; replaced as a whole by setData.
         */
        var items: ArrayList<HistoryFragmentViewModel.ListItem>? = null
        /**
         * Ids of contacts whose caller ID lookup is running; their rows show a progress bar.
         */
        var contactsIdsBeingProgressed: HashSet<Long>? = null

        init {
            // Ids come from each ListItem's id, letting RecyclerView match holders to rows across
            // full rebinds.
            setHasStableIds(true)
        }

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is the ItemType ordinal returned by getItemViewType, so both must keep
            // using the same enum order.
            return when (HistoryFragmentViewModel.ItemType.entries[viewType]) {
                HistoryFragmentViewModel.ItemType.PREMIUM -> {
                    ExtraItemPremiumViewHolder.create(this@HistoryFragment.activity as MainActivity, this@HistoryFragment.layoutInflater, parent, false, PrePurchaseScreen.HISTORY_FRAGMENT)
                }
                HistoryFragmentViewModel.ItemType.FREE_GIFT -> {
                    ExtraItemFreeGiftViewHolder.create(this@HistoryFragment.activity as MainActivity, this@HistoryFragment.layoutInflater, parent, false)
                }
                HistoryFragmentViewModel.ItemType.APP_PROMOTION -> {
                    // Clicks count only while the fragment is present and its activity is resumed.
                    // The press is recorded and stored, the view model refreshes its extra items,
                    // and the promotion intent starts only if one is prepared.
                    ExtraItemAppPromotionBannerViewHolder.create(this@HistoryFragment.layoutInflater, parent) {
                        if (!isFragmentGone && activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.CLICKED_ON_HISTORY_FRAGMENT_APP_PROMOTION_LIST_ITEM)
                            AppPreferences.instance.appPromotionBannerPressed = true
                            viewModel.updateExtraItemsIfNeeded()

                            AppPromotionManager.prepareIntentForAppBannerAd(activity!!, AppPromotionManager.PromotionType.BASIC)?.also{
                                startActivity(it)
                            }
                        }
                    }
                }
                // Every header holder gets its own filter toolbar; onBindViewHolder shows it only
                // near the top of the list.
                HistoryFragmentViewModel.ItemType.HEADER -> {
                    val headerBinding = HistoryHeaderBinding.inflate(inflater!!, parent, false)
                    val headerHolder = BindingViewHolder(headerBinding)
                    onPrepareToolbarFilterMenuItem(headerBinding.toolbar)
                    headerHolder
                }

                HistoryFragmentViewModel.ItemType.CONTACT -> {
                    val itemView = HistoryListItemBinding.inflate(inflater!!, parent, false)
                    val holder = ViewHolder(itemView)

                    // The number is formatted when possible and dialed raw otherwise. The button
                    // is only visible for rows with a non-blank number.
                    itemView.phoneCallButton.setOnClickListener {
                        if (this@HistoryFragment.isFragmentGone) return@setOnClickListener
                        // call number
                        val item = holder.item!!
                        val number = item.data.contactIdEntity.phoneNumber.let { PhoneNumbers.format(it) ?: it!! }
                        ThirdPartyIntentsUtil.dialPhone(this@HistoryFragment.activity!!, number)
                    }

                    this@HistoryFragment.activity.let { activity ->
                        if (this@HistoryFragment.isFragmentGone) return@let

                        // In selection mode a tap toggles the row. Otherwise a number that parses
                        // to a normalized form opens the contact details with the cached photo, an
                        // unparseable number shows a short toast, and a blank number shows a long
                        // private-number toast.
                        val itemClickListener = View.OnClickListener {
                            if (this@HistoryFragment.isFragmentGone) return@OnClickListener

                            val item = holder.item!!
                            // check for multi-selection mode
                            if (selectedContactsIds.isNotEmpty()) {
                                selectOrDeselectItemForMultiSelection(item, holder)
                                return@OnClickListener // do not process further
                            }

                            val contactEntity = item.data

                            val phoneNumber = contactEntity.contactIdEntity.phoneNumber

                            // if valid number - open the contact details
                            if (!phoneNumber.isNullOrBlank()) {
                                val parsedNumber = PhoneNumbers.parse(phoneNumber)
                                if (parsedNumber?.normalizedNumber != null) {
                                    ContactDetailsNavigation.start(
                                        activity!!,
                                        WrapperToContactConverter.convert(contactEntity),
                                        holder.cachedBitmap,
                                        HistoryContactDetailsFactory::class.java
                                    )
                                } else Toast.makeText(activity, R.string.fragment_history__clicked_on_invalid_number, Toast.LENGTH_SHORT).show()
                            } else Toast.makeText(activity, R.string.fragment_history__clicked_on_private_number, Toast.LENGTH_LONG).show()
                        }

                        itemView.root.setOnClickListener(itemClickListener)
                        holder.circularContactView.setOnClickListener(itemClickListener)

                        // A long press always toggles selection, so it is how selection mode
                        // begins; returning true consumes the event.
                        val longClickListener = View.OnLongClickListener {
                            if (this@HistoryFragment.isFragmentGone) return@OnLongClickListener true

                            val item = holder.item!!
                            selectOrDeselectItemForMultiSelection(item, holder)
                            true
                        }

                        itemView.root.setOnLongClickListener(longClickListener)
                        holder.circularContactView.setOnLongClickListener(longClickListener)
                    }

                    holder
                }
            }
        }

        /**
         * Selection is toggled by the row's contact id, and grouped recent-call ids are added or
         * removed along with it, so deletion covers every grouped call. For example, row 10
         * grouping calls 11 and 12 adds {10, 11, 12}, and the count badge shows 3.
         */
        fun selectOrDeselectItemForMultiSelection(item: HistoryFragmentViewModel.ListItem.Contact, holder: ViewHolder) {
            val contactIdEntity = item.data.contactIdEntity
            val contactId = contactIdEntity._id
            val selected = !selectedContactsIds.contains(contactId)
            if (selected) {
                item.recentCallsIds?.forEach {
                    selectedContactsIds.add(it)
                }
                selectedContactsIds.add(contactId)
            } else {
                item.recentCallsIds?.forEach {
                    selectedContactsIds.remove(it)
                }
                selectedContactsIds.remove(contactId)
            }

            holder.setSelected(selected, true)
            // The call button stays hidden while a row is selected or has no number.
            holder.itemBinding.phoneCallButton.visibility = if (!selected && !contactIdEntity.phoneNumber.isNullOrBlank()) View.VISIBLE else View.INVISIBLE
            setShowFabs(true)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val context = activity
            // Binding stops when the fragment is gone, since several steps below use the
            // fragment's context.
            if (this@HistoryFragment.isFragmentGone) return

            val contactViewHolderItem = getItem(position)

            // The divider is hidden and the filter toolbar shown for positions 0 and 1; other
            // headers keep an invisible toolbar that still takes up space. Today's header is bold
            // and drawn in the today color.
            if (contactViewHolderItem is HistoryFragmentViewModel.ListItem.Header) {
                val binding = (viewHolder as BindingViewHolder<*>).binding as HistoryHeaderBinding
                binding.horizontalDivider.isVisible = position > 1
                val startWeekCalendar = contactViewHolderItem.calendar
                val week = dateNameGenerator.formatDate(today, startWeekCalendar)
                binding.headerTextView.text = week

                val sameDate = DateNameFormattingUtils.areOfSameDate(startWeekCalendar, today)
                binding.headerTextView.setTextColor(if (sameDate) todayHeaderColor else resolveFragmentThemeColor(android.R.attr.textColorSecondary))
                binding.headerTextView.setTypeface(null, if (sameDate) Typeface.BOLD else Typeface.NORMAL)
                binding.toolbar.visibility = if (position <= 1) View.VISIBLE else View.INVISIBLE
                return
            }

            if (contactViewHolderItem is HistoryFragmentViewModel.ListItem.Contact) {
                val contactItem = contactViewHolderItem.data
                val contactViewHolder = viewHolder as ViewHolder
                // Rows are assumed to carry a CallerIdEntity, which supplies the spam, blocked and
                // thumbnail fields used below.
                val contactIdEntity = contactItem.contactIdEntity as CallerIdEntity

                val contactId = contactIdEntity._id
                val isSelected = selectedContactsIds.contains(contactId)
                contactViewHolder.setSelected(isSelected, false)
                contactViewHolder.item = contactViewHolderItem
                contactViewHolder.itemBinding.phoneCallButton.visibility = if (!isSelected && !contactIdEntity.phoneNumber.isNullOrBlank()) View.VISIBLE else View.INVISIBLE
                // False when no progress set has been given yet.
                val beingProgressed = contactsIdsBeingProgressed?.contains(contactIdEntity._id) ?: false
                contactViewHolder.itemBinding.photoProgressBar.isVisible = beingProgressed

                val hasDeviceContact = contactItem.deviceContact != null
                // A spam count is ignored for numbers that match a device contact, and only
                // incoming calls can count as blocked.
                val isSpam = !hasDeviceContact && contactIdEntity.reportedAsSpam > 0
                val isBlocked = contactIdEntity.isIncoming && contactIdEntity.isBlocked
                // Icon precedence is blocked, then missed, then incoming, then outgoing.
                val callTypeResId = when {
                    isBlocked -> R.drawable.reject_icon
                    contactIdEntity.isMissed -> R.drawable.ic_call_missed_24_px
                    contactIdEntity.isIncoming -> R.drawable.incoming_icon
                    else -> R.drawable.outgoing_icon
                }

                val isNameMissing = contactItem.name.isNullOrEmpty()

                // Rows without grouped calls count as one. A count other than 1 switches to the
                // with-count title format; for example, a named row grouping 3 calls shows the
                // name with 3, and a null formatted number always shows the private label.
                val recentCallIdsCount = contactViewHolderItem.recentCallsIds?.size ?: 1
                val title = if (contactItem.formattedPhoneNumber == null) {
                    getString(R.string.private_number)
                } else if (isNameMissing) {
                    if (recentCallIdsCount != 1) getString(R.string.fragment_history__recent_call_title_format_with_count, contactItem.formattedPhoneNumber, recentCallIdsCount) else contactItem.formattedPhoneNumber
                } else {
                    if (recentCallIdsCount != 1) getString(R.string.fragment_history__recent_call_title_format_with_count, contactItem.name, recentCallIdsCount) else contactItem.name
                }

                contactViewHolder.itemBinding.titleTextView.text = title

                // A name without a device contact gets the identity logo; otherwise a starred
                // contact gets the star; otherwise no icon.
                val favouriteDrawableResId = when {
                    !hasDeviceContact && !isNameMissing -> R.drawable.identity_logo
                    contactItem.isStarred -> R.drawable.favourite_icon
                    else -> 0
                }

                contactViewHolder.itemBinding.titleTextView.setDrawablesRelativeRes(0, 0, favouriteDrawableResId, 0)
                contactViewHolder.itemBinding.descTextView.setDrawablesRelativeRes(callTypeResId)

                // The spam count comes first, then the device contact's phone type label, then
                // nothing when the title already shows the number, else the formatted number. A
                // blank result leaves only the date.
                val descText = if (isSpam) getString(R.string.com_dormezo_reported_as_spam, contactIdEntity.reportedAsSpam) else if (hasDeviceContact && contactItem.phoneType != null) phoneNumberUtils.getDescription(context!!, contactItem.phoneType!!) else if (isNameMissing) null else contactItem.formattedPhoneNumber
                contactViewHolder.itemBinding.descTextView.text = if (descText.isNullOrBlank()) contactItem.formattedDate else getString(R.string.fragment_history__description, contactItem.formattedDate, descText)

                // Spam rows show a placeholder drawn in the spam color. Any running photo task is
                // cancelled first so a late result cannot replace the placeholder.
                if (!hasDeviceContact && (isSpam || contactIdEntity.isBigSpammer)) {
                    //this is a spammer
                    contactViewHolder.itemBinding.titleTextView.setTextColor(spamOrBlockedTextColor)
                    contactViewHolder.itemBinding.descTextView.setTextColor(spamOrBlockedTextColor)

                    if (contactViewHolder.updateTask != null) {
                        contactViewHolder.updateTask!!.cancel(true)
                        contactViewHolder.updateTask = null
                    }

                    contactViewHolder.circularContactView.setImageWithBackgroundAndStrokeDrawable(R.drawable.user_profile, 0, 0, spamOrBlockedTextColor)
                } else {
                    contactViewHolder.itemBinding.titleTextView.setTextColor(titleTextColor)
                    contactViewHolder.itemBinding.descTextView.setTextColor(descTextViewTextColor)

                    // Other rows get normal colors and an asynchronous photo load into this
                    // holder.
                    circularImageLoader.load(contactImagesManager, imageLoadingAsyncTaskThreadPool, contactIdEntity.phoneNumber, contactItem.contactKey, contactIdEntity.thumbnailPath, contactItem.name, contactPhotoImageSize, contactViewHolder)
                }
            }
        }

        override fun getItemId(position: Int): Long {
            return getItem(position).id
        }

        override fun getItemViewType(position: Int): Int {
            return getItem(position).itemType.ordinal
        }

        override fun getItemCount(): Int {
            return items.collectionSize()
        }

        /**
         * Dereferences items, so it must only be called for positions below getItemCount.
         */
        private fun getItem(position: Int): HistoryFragmentViewModel.ListItem = items!![position]

        /**
         * Replaces the rows and the progress set together, then rebinds everything.
         */
        fun setData(items: ArrayList<HistoryFragmentViewModel.ListItem>?, contactsIdsBeingProgressed: HashSet<Long>) {
            this.items = items
            setLoadingProgressItemsIds(contactsIdsBeingProgressed)
            notifyDataSetChanged()
        }

        /**
         * Accepts null to drop all progress marks, and rebinds every row so progress bars follow
         * the new set.
         */
        fun setLoadingProgressItemsIds(contactsIdsBeingProgressed: HashSet<Long>?) {
            this.contactsIdsBeingProgressed = contactsIdsBeingProgressed
            this.notifyDataSetChanged()
        }
    }
    //endregion

    //region adapters
    private class FilterSpinnerAdapter(private val context: Context, private val arrayList: ArrayList<FilterItem>, private val fragment: HistoryFragment) : BaseAdapter() {
        /**
         * Inflates a new view on each call instead of reusing convertView. An image id of 0 leaves
         * the entry without an icon, and a position past the end returns null.
         */
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            if (position > arrayList.size - 1) {
                return null
            }
            val view = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false)
            val item = arrayList[position]
            (view as TextView).setText(item.textResId)
            view.setCompoundDrawablesWithIntrinsicBounds(item.imageResId, 0, 0, 0)
            return view
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        /**
         * The clear-history entry can never become the spinner's selection; it is handled only by
         * the touch listener below.
         */
        override fun isEnabled(position: Int): Boolean {
            return arrayList[position].historyFragmentPage != null
        }

        /**
         * Choices are handled on ACTION_UP. Clear history asks for confirmation before resetting
         * the history items. A different page performs the item's click and then switches the
         * page. The current page, other touch actions, or a detached fragment return false,
         * leaving the event unhandled.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val dropDownItem = getView(position, convertView, parent)
            dropDownItem!!.setOnTouchListener { v, event ->
                if (event.action != MotionEvent.ACTION_UP) {
                    return@setOnTouchListener false
                }
                val item = getItem(position) as FilterItem
                if (fragment.context == null) {
                    return@setOnTouchListener false
                }

                if (item.historyFragmentPage == null) {
                    val contentText = fragment.getString(R.string.clear_history_confirmation_message)
                    AlertDialog.Builder(fragment.context!!).setMessage(contentText).setPositiveButton(android.R.string.ok) { dialog, which ->
                        HistoryFragmentViewModel.resetHistoryItems()
                    }.setNegativeButton(android.R.string.cancel, null).show()
                } else {
                    if (fragment.historyFragmentPage != item.historyFragmentPage) {
                        dropDownItem.performClick()
                        fragment.setPage(item.historyFragmentPage)
                    } else {
                        return@setOnTouchListener false
                    }
                }
                true
            }
            return dropDownItem
        }
    }

    //endregion
}
