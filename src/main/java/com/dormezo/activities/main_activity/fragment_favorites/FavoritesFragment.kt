/*
 * Shows the user's favorite contacts as a grid and turns taps on them into phone calls. The
 * fragment gets an activity-scoped FavoritesFragmentViewModel in onCreateView. In onViewCreated it
 * sizes the grid, observes the view model's LiveData and switches a ViewAnimator between the
 * loader, content, empty, missing-permission and not-synced screens according to each result. The
 * inner FavoritesAdapter draws a full-width header followed by one cell per favorite. Clicks, long
 * touches and the context menu lead back into the fragment's call, phone-chooser and removal
 * logic. Favorites picked in AddFavoriteActivity return through onActivityResult and are saved
 * through the view model.
 */
package com.dormezo.activities.main_activity.fragment_favorites

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FavoritesGridItemBinding
import app.ui.binding.FavoritesHeaderItemBinding
import app.ui.binding.FragmentFavoritesBinding
import app.ui.binding.PhoneChooserDialogBinding
import app.ui.binding.PhoneChooserListItemBinding
import app.collections.collectionSize
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.activities.contacts_search.ContactsSearchActivity
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityFragment
import com.dormezo.activities.main_activity.fragment_favorites.activity_add_favorite.AddFavoriteActivity
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.ui.DrawerLayoutView
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.tryStartActivity
import com.dormezo.utils.types.PhoneTypeUtils
import app.contactdetails.BaseContactDetailsFactory
import app.permissions.groups.ContactsGroup
import permissions.PermissionGroup
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import app.display.displayChildByIdAnimated
import app.listing.util.BindingViewHolder
import app.listing.util.ViewBindingDelegates
import java.util.EnumSet
import java.util.Locale

/**
 * Holds the grid adapter, the view model and the computed cell size. cellFrameSize stays 0 until
 * initRecyclerView runs, and grid cells read it when they are created. Adapter items are only
 * assigned in the LiveData observer, which is registered after initRecyclerView, so cells are
 * always created with the real size.
 */
@SuppressLint("UseRequireInsteadOfGet")
class FavoritesFragment : MainActivityFragment(R.layout.fragment_favorites) {
    companion object {
        /**
         * Permission set and overlay flag passed to PermissionDialogActivity when the button on
         * the missing-permissions screen is pressed.
         */
        private val REQUIRED_PERMISSIONS = ContactsGroup.getPermissions()
        private val REQUIRE_SYSTEM_OVERLAY_PERMISSION = ContactsGroup.requiresOverlay()

        /**
         * Request codes passed to startForResult and startActivityForResult. They must stay
         * distinct, because onActivityResult tells results apart by requestCode.
         */
        private const val REQUEST_PERMISSIONS = 2
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS = 3
        private const val REQUEST_PHONE_PERMISSION = 4
        private const val REQUEST_ADD_FAVORITE = 5
        /**
         * Lower bound for the column count. The width-based count is raised to this value on
         * screens too narrow to fit more frames.
         */
        private const val MIN_GRID_COLUMNS_TO_USE = 3
    }

    /**
     * Renders the favorites list: a header row of type ITEM_TYPE_HEADER and grid cells of type
     * ITEM_TYPE_NORMAL_ITEM. Each cell loads the contact photo through the fragment's worker pool,
     * and clicks on a cell are routed to onItemClicked.
     */
    inner class FavoritesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            // Stable ids come from Item.id, so every item in the list needs a distinct id.
            // Otherwise RecyclerView may mix up views during updates.
            setHasStableIds(true)
        }

        private val circularImageLoader = CircularImageLoader()
        private val contactImagesManager = ContactImagesManager.INSTANCE

        /**
         * Replaced as a whole by the LiveData observer, which follows each change with
         * notifyDataSetChanged. It is set to null for the empty result.
         */
        var items: ArrayList<FavoritesFragmentViewModel.Item>? = null

        override fun getItemCount(): Int = items.collectionSize()
        override fun getItemId(position: Int): Long = items!![position].id
        override fun getItemViewType(position: Int): Int = items!![position].type

        override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
            val item = items!![position]

            when (item) {
                // The header carries no per-item data; its add button is wired once in
                // onCreateViewHolder.
                FavoritesFragmentViewModel.Item.HeaderItem -> {
                    // do nothing
                }
                is FavoritesFragmentViewModel.Item.NormalItem -> {
                    val holder = genericHolder as CircularImageLoader.CircularViewHolder
                    val deviceContact = item.deviceContact
                    val name = deviceContact.displayName

                    val itemView = FavoritesGridItemBinding.bind(holder.itemView)
                    itemView.nameTextView.text = name

                    // The photo lookup uses the contact's first phone number, or null when the
                    // contact has none, together with the contact key. cellFrameSize sets the size
                    // of the loaded image.
                    val firstAssignedPhoneNumber = deviceContact.phones?.let { phones -> phones.getOrNull(0)?.phone?.number }
                    val contactKey = deviceContact.contactKey
                    circularImageLoader.load(contactImagesManager, this@FavoritesFragment.asyncTaskThreadPool, firstAssignedPhoneNumber, contactKey, null, name, cellFrameSize, holder)

                    // The indicator is shown when allPhones holds exactly one phone, or when a
                    // non-blank number has been saved in the speed-dial record. For example, a
                    // contact with two phones and no assigned number hides it, and the same
                    // contact shows it once a number is remembered.
                    var shouldBeSelected = deviceContact.allPhones.size == 1

                    if (!shouldBeSelected) {
                        val assignedPhoneNumber = item.favoriteSpeedDialDTO.assignedPhoneNumber

                        if (!assignedPhoneNumber.isNullOrBlank()) {
                            shouldBeSelected = true
                        }
                    }

                    itemView.assignedNumberIndicatorView.isVisible = shouldBeSelected
                }
            }
        }

        /**
         * Grid cells have their icon frame forced to a square of cellFrameSize pixels, so every
         * column draws the same size. Any unknown view type throws, the same as in the span
         * lookup.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                FavoritesFragmentViewModel.ITEM_TYPE_HEADER -> {
                    val itemView = FavoritesHeaderItemBinding.inflate(layoutInflater, parent, false)
                    val viewHolder = object : RecyclerView.ViewHolder(itemView.root) {}
                    itemView.addFavoriteButton.setOnClickListener { onRequestedToAddNewFavorite() }

                    viewHolder
                }
                FavoritesFragmentViewModel.ITEM_TYPE_NORMAL_ITEM -> {
                    val itemView = FavoritesGridItemBinding.inflate(layoutInflater, parent, false)

                    val layoutParams = itemView.iconFrame.layoutParams
                    layoutParams.height = cellFrameSize
                    layoutParams.width = cellFrameSize

                    val viewHolder = object : CircularImageLoader.CircularViewHolder(itemView.root, itemView.contactPhotoImageView) {}
                    // The position is looked up from the holder at click time rather than captured
                    // here, because holders are reused for other positions.
                    itemView.root.setOnClickListener {
                        onItemClicked(viewHolder)
                    }

                    viewHolder
                }
                else -> throw Exception("invalid type")
            }
        }
    }

    /**
     * Created together with the fragment, before any view exists. Its items arrive only through
     * the LiveData observer.
     */
    internal val adapter = FavoritesAdapter()
    /**
     * Assigned in onCreateView; any access before that throws.
     */
    internal lateinit var viewModel: FavoritesFragmentViewModel
    /**
     * Binding tied to the fragment's view; it can only be used while that view exists.
     */
    private val binding by ViewBindingDelegates.viewBinding(this, FragmentFavoritesBinding::bind)
    private val configsAppState = AppPreferences.instance
    private var cellFrameSize = 0
    /**
     * The context menu shown last. onItemLongTouch checks it so that a second long touch does
     * nothing while the menu is open.
     */
    internal var gridItemPopupWindow: ListPopupWindow? = null
    /**
     * Worker pool used by the adapter's image loads; onDestroy cancels everything queued on it.
     */
    private val asyncTaskThreadPool = AsyncTaskManager(1, 1, 60)

    enum class ItemActionState {
        IDLE,
        LONG_TOUCH_OR_SOMETHING_ELSE,
        DRAG,
        SWIPE
    }

    /**
     * The view model comes from the activity's ViewModelProvider. It is therefore shared with
     * other users of the same activity and outlives this fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(activity!!).get(FavoritesFragmentViewModel::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        asyncTaskThreadPool.cancelAll(true)
    }

    /**
     * Consumes only the search key, which opens search. Every other key returns false, so it is
     * left for other handlers.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startSearch()
            return true
        }

        return false
    }

    /**
     * The column count is the screen width divided by one frame plus both minimal margins, and it
     * is never below MIN_GRID_COLUMNS_TO_USE. Each cell frame is the column width minus those
     * margins. For example, a 1080 px screen with a 200 px frame and a 10 px margin gives 1080 /
     * 220 = 4 columns and frames of 1080 / 4 - 20 = 250 px. At 600 px, 600 / 220 = 2 is raised to
     * 3 columns and frames shrink to 180 px.
     */
    private fun initRecyclerView() {
        binding.recyclerView.adapter = adapter

        val screenWidth = resources.displayMetrics.widthPixels
        val allMinMarginsSize = 2 * resources.getDimensionPixelSize(R.dimen.fragment_favorites__grid_item__frame_minimal_margin)
        val columns = Math.max(MIN_GRID_COLUMNS_TO_USE, (screenWidth) / (resources.getDimensionPixelSize(R.dimen.fragment_favorites__grid_item__frame_size) + allMinMarginsSize))

        val layoutManager = FavoritesGridLayoutManager(columns, context)
        binding.recyclerView.layoutManager = layoutManager

        cellFrameSize = (screenWidth / columns) - allMinMarginsSize

        // the header takes a whole row, each favorite takes a single cell
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                when (binding.recyclerView.adapter!!.getItemViewType(position)) {
                    FavoritesFragmentViewModel.ITEM_TYPE_HEADER -> layoutManager.spanCount
                    FavoritesFragmentViewModel.ITEM_TYPE_NORMAL_ITEM -> 1
                    else -> {
                        throw Exception("unknown item type")
                    }
                }
        }

        ItemTouchHelper(FavoritesItemTouchHelperCallback(this)).apply {
            attachToRecyclerView(binding.recyclerView)
        }
    }

    /**
     * Dials directly when the contact has one phone or a remembered number. Otherwise it opens a
     * chooser dialog listing every phone. A contact whose phones list is null or empty does
     * nothing.
     */
    private fun onItemClicked(holder: RecyclerView.ViewHolder) {
        // Ignores clicks that arrive while the holder has no adapter position, for example during
        // a layout change.
        val pos = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return
        // Only grid cells register this click handler, so the cast to NormalItem holds.
        val item = adapter.items!![pos] as FavoritesFragmentViewModel.Item.NormalItem
        val phones = item.deviceContact.phones

        if (phones.isNullOrEmpty()) {
            return
        }

        if (phones.size == 1) {
            startPhoneCall(phones[0])
        } else {
            val assignedPhoneNumber = item.favoriteSpeedDialDTO.assignedPhoneNumber

            if (!assignedPhoneNumber.isNullOrBlank()) {
                startPhoneCall(assignedPhoneNumber)
            } else {
                // The dialog's list adapter reads the same phones list as the contact, so a
                // position in the dialog maps straight to a phone.
                val dialogBinding = PhoneChooserDialogBinding.inflate(layoutInflater)

                val dialogTitle = getString(R.string.fragment_favorites__phone_chooser_dialog_title, item.deviceContact.displayName)
                dialogBinding.titleTextView.text = dialogTitle

                val dialog = ViewBindingDelegates.setView(AlertDialog.Builder(activity!!), dialogBinding).create()

                val recyclerViewAdapter = object : RecyclerView.Adapter<BindingViewHolder<PhoneChooserListItemBinding>>() {
                    val phoneNumberUtils = PhoneTypeUtils()

                    override fun getItemCount(): Int {
                        return phones.size
                    }

                    override fun onBindViewHolder(holder: BindingViewHolder<PhoneChooserListItemBinding>, position: Int) {
                        val phone = phones[position]

                        val itemView = holder.binding
                        itemView.titleTextView.text = phoneNumberUtils.getDescription(activity!!, phone.phone.type)
                        itemView.subtitleTextView.text = PhoneNumbers.formatNumber(phone.phone.number)
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<PhoneChooserListItemBinding> {
                        val viewBinding = PhoneChooserListItemBinding.inflate(layoutInflater, parent, false)
                        val viewHolder = BindingViewHolder(viewBinding)
                        viewHolder.itemView.setOnClickListener {
                            val chosenPhoneNumber = phones[viewHolder.bindingAdapterPosition].phone.number

                            // With the checkbox ticked, the chosen number is stored in the
                            // speed-dial record and persisted by the view model, and the cell at
                            // pos is rebound so its indicator appears. Later clicks then go to the
                            // assigned-number branch and skip the dialog.
                            if (dialogBinding.rememberMyChoiceCheckbox.isChecked) {
                                item.favoriteSpeedDialDTO.assignedPhoneNumber = chosenPhoneNumber
                                viewModel.saveItem(item)
                                binding.recyclerView.adapter!!.notifyItemChanged(pos)
                            }

                            // The call is placed whether or not the choice was remembered, and the
                            // dialog is then closed.
                            startPhoneCall(chosenPhoneNumber!!)
                            dialog.dismiss()
                        }

                        return viewHolder
                    }
                }

                dialogBinding.phonesRecyclerView.adapter = recyclerViewAdapter
                dialog.show()
            }
        }
    }

    /**
     * Opens the context menu for a grid cell. The menu offers removal, opening contact details,
     * calling a number or handing a number to dialPhone.
     */
    internal fun onItemLongTouch(holder: CircularImageLoader.CircularViewHolder) {
        // An open menu blocks a second one, so menus never stack.
        if (gridItemPopupWindow?.isShowing == true) {
            return
        }

        val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return
        val item = adapter.items!![position] as FavoritesFragmentViewModel.Item.NormalItem
        val itemView = FavoritesGridItemBinding.bind(holder.itemView)
        // The menu is anchored to the cell's icon frame, and the returned popup is kept in
        // gridItemPopupWindow for the check above.
        gridItemPopupWindow = FavoriteItemContextMenu.show(activity!!, itemView.iconFrame, item, object : FavoriteItemContextMenu.ContextMenuItemListener {
            override fun onChosenToRemoveItem(item: FavoritesFragmentViewModel.Item.NormalItem) {
                viewModel.removeItem(item)
            }

            override fun onChosenToViewItem(item: FavoritesFragmentViewModel.Item.NormalItem) {
                // The contact is put in the intent under a fixed key and is also passed to
                // prepareIntent, along with the bitmap the holder has already cached.
                val intent = Intent(activity, ContactDetailsActivity::class.java)
                val contactDetails = item.deviceContact
                intent.putExtra("extra_contact_details_object", contactDetails)
                ContactDetailsActivity.prepareIntent(intent, contactDetails,
                        holder.cachedBitmap, BaseContactDetailsFactory::class.java)

                startActivity(intent)
            }

            override fun onClickOnPhoneNumber(item: FavoritesFragmentViewModel.Item.NormalItem, phoneSyncField: PhoneSyncField) {
                startPhoneCall(phoneSyncField)
            }

            // A long press on a number goes to dialPhone instead of the call path that a plain
            // click uses.
            override fun onLongClickOnPhoneNumber(item: FavoritesFragmentViewModel.Item.NormalItem, phoneSyncField: PhoneSyncField) {
                ThirdPartyIntentsUtil.dialPhone(activity!!, phoneSyncField.phone.number)
            }
        })
    }

    private fun onRequestedToAddNewFavorite() {
        startActivityForResult(Intent(activity!!, AddFavoriteActivity::class.java), REQUEST_ADD_FAVORITE)
    }

    private fun startPhoneCall(phoneSyncField: PhoneSyncField) {
        startPhoneCall(phoneSyncField.phone.number)
    }

    /**
     * When tryStartActivity reports that the call intent could not be started, the permission
     * dialog is opened for the phone group alone, using REQUEST_PHONE_PERMISSION.
     */
    private fun startPhoneCall(phoneNumber: String) {
        if (!tryStartActivity(ThirdPartyIntentsUtil.preparePhoneCallIntent(context!!, phoneNumber))) {
            PermissionDialogActivity.startForResult(
                    activity!!,
                    this,
                    REQUEST_PHONE_PERMISSION,
                    false,
                    EnumSet.of(PermissionGroup.PHONE))
        }
    }

    /**
     * Search opens only while the fragment is resumed, so a search key or a search-bar tap that
     * arrives in any other state is dropped.
     */
    private fun startSearch() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        startActivity(Intent(context!!, ContactsSearchActivity::class.java))
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_ADD_FAVORITE -> {
                        data?.let {
                            // The class-typed getParcelableExtra overload is used only above
                            // TIRAMISU. Otherwise the untyped call is cast with as?, which gives
                            // null instead of throwing on a wrong type.
                            val favoriteSpeedDialDTO = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                                it.getParcelableExtra("EXTRA_RESULT_CHOSEN_ITEM", FavoriteSpeedDialDTO::class.java)
                            } else {
                                it.getParcelableExtra("EXTRA_RESULT_CHOSEN_ITEM") as? FavoriteSpeedDialDTO
                            }

                            favoriteSpeedDialDTO?.let { itemToAdd ->
                                viewModel.saveAsNewItem(itemToAdd)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the buttons, sizes the grid, registers the LiveData observer, attaches the drawer
     * toggles and only then calls viewModel.init with the activity's lifecycle.
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // The layout also has its own header with an add button, separate from the header row that
        // the adapter inflates.
        binding.fragmentFavoritesHeaderItem.addFavoriteButton.setOnClickListener {
            onRequestedToAddNewFavorite()
        }

        // Mirrors the empty-state image horizontally in right-to-left locales.
        binding.fragmentContactListEmptyListImageView.rotationY = if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) 180f else 0f
        binding.searchBarView.initialize(activity as AppCompatActivity, this, R.string.fragment_favorites__search_bar_text, 0, PrePurchaseScreen.FAVORITES_FRAGMENT_VIA_SEARCH_BAR) {
            startSearch()
        }

        // The empty image shows only in portrait. The SuccessEmpty branch may hide it again after
        // centering the empty view.
        binding.fragmentContactListEmptyListImageView.isVisible = (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)

        initRecyclerView()

        binding.fragmentContactsNotSyncedYetLayout.syncButton.setOnClickListener {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_WHEN_IN_FAVORITES)
            (activity as MainActivity).onRequestedToSync()
        }

        binding.fragmentContactsNotSyncedYetLayout.notNowButton.setOnClickListener {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SKIP_SYNC)
            // The skip flag is stored before loadIfNeeded is called.
            configsAppState.setSkipSync(true)
            viewModel.loadIfNeeded()
        }

        setCurrentFragment(false)
        viewModel.liveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is FavoritesFragmentViewModel.FavoritesResult.Success -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.contentView)
                    binding.empty.isVisible = false
                    // The adapter keeps the result's list itself, and the full notify redraws
                    // every row.
                    adapter.items = result.items
                    adapter.notifyDataSetChanged()
                }
                FavoritesFragmentViewModel.FavoritesResult.SuccessEmpty -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.contentView)
                    binding.empty.isVisible = true
                    adapter.items = null
                    adapter.notifyDataSetChanged()

                    // Centers the empty view below the app bar. The callback keeps the image
                    // visible only when parentHeight is at most viewY.
                    MainActivityFragment.setViewToBeCentered(rootView, binding.appBarLayout, binding.empty) { parentHeight, viewY ->
                        binding.fragmentContactListEmptyListImageView.isVisible = parentHeight <= viewY
                    }
                }
                // A null value is handled the same way as Loading.
                FavoritesFragmentViewModel.FavoritesResult.Loading, null -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.loaderContainer)
                }
                FavoritesFragmentViewModel.FavoritesResult.MissingPermissions -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.activity_main__inner_fragments__noPermissions)
                    binding.activityMainInnerFragmentsNoPermissions.permissionButton.setOnClickListener {
                        // Users who allowed contact uploads go straight to the permission dialog,
                        // and when startForResult returns false the view model is asked to load at
                        // once. Everyone else sees the terms screen first.
                        if (configsAppState.isAllowedToUploadContacts) {
                            if (!PermissionDialogActivity.startForResult(
                                            activity,
                                            this,
                                            REQUEST_PERMISSIONS,
                                            REQUIRE_SYSTEM_OVERLAY_PERMISSION,
                                            REQUIRED_PERMISSIONS)) {
                                viewModel.loadIfNeeded()
                            }
                        } else {
                            startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS)
                        }
                    }

                    binding.activityMainInnerFragmentsNoPermissions.permissionImageView.setImageResource(R.drawable.favorite_permission)
                    binding.activityMainInnerFragmentsNoPermissions.permissionTextView.setText(R.string.no_permissions_description)
                }
                is FavoritesFragmentViewModel.FavoritesResult.NotSyncedYet -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.fragment_contacts__notSyncedYetLayout)

                    MainActivityFragment.animateInitialViews(activity!!, binding.fragmentContactsNotSyncedYetLayout.initialScreen.topRightAnimatedView, binding.fragmentContactsNotSyncedYetLayout.initialScreen.bottomLeftAnimatedView)
                }
            }
        }

        initDrawer(rootView)
        viewModel.init(activity!!.lifecycle)
    }

    /**
     * Only the toolbars of the missing-permission and not-synced screens get a hamburger toggle.
     * Each toggle is registered as a listener on the activity's shared drawer, and syncState sets
     * its icon to match the drawer's current open or closed state.
     */
    private fun initDrawer(rootView: View) {
        // drawer:
        val fragmentActivity = activity!!
        val drawer = fragmentActivity.findViewById<DrawerLayoutView>(R.id.activity_main__drawerLayout).apply {
            initialize()
        }

        val toolbars = arrayOf(
                binding.activityMainInnerFragmentsNoPermissions.hamburgerToolbar,
                binding.fragmentContactsNotSyncedYetLayout.toolbar
        )

        toolbars.forEach { toolbar ->
            val drawerToggle = ActionBarDrawerToggle(fragmentActivity, drawer, toolbar, R.string.open_drawer, R.string.close_drawer)
            drawer.addDrawerListener(drawerToggle)
            drawerToggle.syncState()
        }
    }
}
