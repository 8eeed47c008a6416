/*
 * Shows the contacts changed by the last sync as a list with side headers and a fast scroller.
 * Each contact row shows an avatar, the name and one icon per updated field type, and a
 * premium-sync row can be mixed in. The activity watches the view model's state and switches
 * between loader, empty view and list. Loaded items go through the adapter into the activity's
 * contactsWithUpdates field, which the adapter's filter reads as its source. Tapping a row opens
 * contact details or a premium login, the screen closes when a new sync starts, and pending avatar
 * loads are cancelled on destroy.
 */
package com.dormezo.activities.updated_contacts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contactdetails.BaseContactDetailsFactory
import app.display.displayChildByIdAnimated
import app.events.AppEvent
import app.events.EventBus
import app.listing.util.SideHeaderHelper
import app.listing.util.ViewBindingDelegates
import app.overlay.StickyHeaderDecorator
import app.prefs.AppPreferences
import com.dormezo.sync.events.SyncEventType
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.UpdatedContactsBinding
import app.ui.binding.UpdatedContactsListItemBinding
import app.util.StatusBarUtils
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import permissions.PermissionGroup
import java.util.EnumMap
import java.util.EnumSet

/**
 * Contact row holder that builds its field icons once, when created, so binding only has to toggle
 * their visibility.
 */
private class ContactViewHolder(
    val binding: UpdatedContactsListItemBinding,
) : CircularImageLoader.CircularViewHolder(binding.root, binding.contactPhotoImageView) {

    /**
     * Maps each shown field type to its icon; PHONE has no entry, and JOB_TITLE shares the COMPANY
     * view.
     */
    val iconViews = EnumMap<SyncFieldType, ImageView>(SyncFieldType::class.java)

    init {
        val inflater = LayoutInflater.from(binding.root.context)
        // Icons are added to updatesContainer in the order of SYNC_FIELDS_ORDER_TO_SHOW_IN_UI,
        // which sets their left-to-right order in the row.
        SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI.forEach { syncFieldType ->
            if (syncFieldType == SyncFieldType.JOB_TITLE || syncFieldType == SyncFieldType.PHONE) return@forEach //the company view holds all info regarding job title
            val imageView: ImageView = inflater.inflate(R.layout.activity_updated_contacts__listview_item__sync_field, binding.updatesContainer, false) as ImageView
            imageView.setImageResource(syncFieldType.matchIcon)
            iconViews[syncFieldType] = imageView
            binding.updatesContainer.addView(imageView)
        }

        // A job-title update lights the company icon, since both keys point at the same ImageView;
        // this requires COMPANY to be in the shown order, otherwise the !! throws.
        iconViews[SyncFieldType.JOB_TITLE] = iconViews[SyncFieldType.COMPANY]!!

    }
}

class UpdatedContactsActivity : TrackableBaseActionBarActivity() {
    /**
     * Created on first access, without locking; setContentView in onCreateWithAllPermissionsGiven
     * is that first access on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { UpdatedContactsBinding.inflate(layoutInflater) }

    /**
     * Runs the avatar loads started in onBindViewHolder; all of its tasks are cancelled in
     * onDestroy.
     */
    private val backgroundTask = AsyncTaskManager(1, 2, 10)
    private var avatarSize = 0
    private lateinit var viewModel: UpdatedContactsViewModel
    private lateinit var inflater: LayoutInflater

    /**
     * Current list source; setData replaces the reference, and both the filter and getItemViewType
     * read this field.
     */
    private var contactsWithUpdates = ArrayList<UpdatedContactsViewModel.ContactItem>()
    private val adapter = ContactsAdapter()

    /**
     * Subscribed for SYNC_STARTED below; the event payload is not read, the screen just closes.
     */
    @Suppress("unused")
    private fun onSyncStarted(event: AppEvent) {
        finish()
    }

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> = EnumSet.of(PermissionGroup.CONTACTS)

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        ViewBindingDelegates.setContentView(this, binding)

        //leave this screen as soon as a new sync starts
        EventBus.bindToLifecycle(lifecycle, this::onSyncStarted, SyncEventType.SYNC_STARTED)

        setSupportActionBar(binding.toolbar)
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Shows the stored count before loading ends; with zero the toolbar keeps its default
        // title until a Loaded state sets one.
        val numberOfContactsUpdatedLastSync = AppPreferences.numberOfContactsUpdatedLastSync
        if (numberOfContactsUpdatedLastSync > 0) binding.toolbar.title = getString(R.string.activity_updated_contacts__title, numberOfContactsUpdatedLastSync)

        avatarSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
        viewModel = ViewModelProvider(this)[UpdatedContactsViewModel::class.java]
        inflater = LayoutInflater.from(this)

        // Observed with the activity as owner, so state is rendered only while it is active; each
        // state picks one child of viewSwitcher.
        viewModel.liveData.observe(this) { state ->
            when (state) {
                UpdatedContactsViewModel.State.Loading -> binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                UpdatedContactsViewModel.State.Empty -> binding.viewSwitcher.displayChildByIdAnimated(R.id.empty)
                is UpdatedContactsViewModel.State.Loaded -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.contentView)
                    binding.toolbar.title = getString(R.string.activity_updated_contacts__title, state.updatedContactsCount)
                    adapter.setData(state.items)
                }
            }
        }

        // After each layout, decides whether the fast scroller is worth showing.
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                val itemCount = adapter.itemCount
                val contactsExist = (itemCount > 0)

                if (!adapter.itemsFilter.isFiltered() && contactsExist) {
                    val firstVisible = findFirstVisibleItemPosition()
                    // This is last minus first, one less than the visible rows; e.g. rows 0..9 on
                    // screen give 9, so with 25 items, 25 > 10 shows the scroller, and with 10
                    // items it stays hidden.
                    val visibleItemCount = findLastVisibleItemPosition() - firstVisible
                    binding.fastScroller.visibility = if (itemCount > (visibleItemCount + 1)) View.VISIBLE else View.GONE
                } else {
                    binding.fastScroller.visibility = View.GONE
                }
            }
        }
        binding.recyclerView.adapter = adapter

        binding.fastScroller.setRecyclerView(binding.recyclerView)
        binding.fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle)

        // Called last, once the observer, adapter and scroller exist, so every state it produces
        // has views ready to render it.
        viewModel.init(lifecycle)
    }

    override fun onDestroy() {
        super.onDestroy()

        backgroundTask.cancelAll(true)
    }

    private inner class ContactsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerViewFastScroller.BubbleTextGetter {
        private var headers: StickyHeaderDecorator? = null
        private val imagesManager = ContactImagesManager.INSTANCE
        private val imageLoader = CircularImageLoader()

        init {
            // Stable ids come from getItemId, which uses each item's id.
            setHasStableIds(true)
        }

        /**
         * Throws if the filter has no item at the position.
         */
        private fun getItemAt(position: Int) = itemsFilter.getItem(position)!!

        override fun getItemId(position: Int) = getItemAt(position).id

        override fun getItemCount(): Int = itemsFilter.count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is the ItemType ordinal returned by getItemViewType, so indexing entries
            // maps it back.
            return when (UpdatedContactsViewModel.ItemType.entries[viewType]) {
                UpdatedContactsViewModel.ItemType.CONTACT -> {
                    ContactViewHolder(UpdatedContactsListItemBinding.inflate(inflater, parent, false)).also { holder ->
                        holder.binding.root.setOnClickListener { v -> onContactClick(this, holder, this@UpdatedContactsActivity, v) }
                    }
                }

                UpdatedContactsViewModel.ItemType.PREMIUM_SYNC -> {
                    inflater
                        .inflate(R.layout.activity_updated_contacts__premium_sync_listview_item, parent, false)
                        .also {
                            it.setOnClickListener { v -> onBrataLorClick(this@UpdatedContactsActivity, v) }
                        }.let(::BrataLorViewHolder)
                }
            }
        }

        override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
            val itemType = UpdatedContactsViewModel.ItemType.entries[getItemViewType(position)]
            // The premium row is a static layout with nothing to bind per position.
            if (itemType != UpdatedContactsViewModel.ItemType.CONTACT) return

            val holder = genericHolder as ContactViewHolder
            val updatedContactItem = itemsFilter.getItem(position)!!
            val contact = updatedContactItem.deviceContact!!

            // The divider marks a header change: e.g. if item 3 has headerId 1 and item 4 has
            // headerId 2, item 4 shows the divider; the first row never does.
            holder.binding.horizontalDivider.visibility = if (position > 0 && updatedContactItem.headerId != itemsFilter.getItem(position - 1)!!.headerId) View.VISIBLE else View.GONE

            val contactDisplayName = contact.displayName
            holder.binding.friendNameTextView.text = contactDisplayName

            val contactKey = contact.contactKey
            // Uses the first phone number when there is one, and passes no thumbnail path.
            imageLoader.load(
                contactImagesManager = imagesManager,
                asyncTaskManager = backgroundTask,
                phoneNumber = contact.phones?.getOrNull(0)?.phone?.number,
                contactKey = contactKey,
                thumbnailPath = null,
                contactName = contactDisplayName,
                size = avatarSize,
                holder = holder
            )

            //set correct visibility state for the sync fields icon list
            holder.iconViews.values.forEach {
                // Holders are recycled, so every icon is reset before the current contact's
                // updates are applied.
                it.visibility = View.GONE
            }
            var atLeastOneVisible = false
            // Update types with no icon, such as PHONE, are skipped. When COMPANY and JOB_TITLE
            // are both updated, the shared icon is already visible on the second pass, and the
            // flag was set on the first.
            contact.metadata?.header?.updatesHolder?.getAllUpdates()?.forEach { syncField ->
                holder.iconViews[syncField.type]?.also { imageView ->
                    if (imageView.visibility != View.VISIBLE) {
                        imageView.visibility = View.VISIBLE
                        atLeastOneVisible = true
                    }
                }
            }
            // Hides the whole icon strip when none of the updates has an icon.
            if (atLeastOneVisible) holder.binding.updatesContainer.visibility = View.VISIBLE else holder.binding.updatesContainer.visibility = View.GONE
        }

        /**
         * Reads contactsWithUpdates directly, not through itemsFilter.
         */
        override fun getItemViewType(position: Int): Int = contactsWithUpdates[position].itemType.ordinal

        override fun getTextToShowInBubble(pos: Int): String {
            // The bubble shows the item's header text, and the !! throws if it has none.
            return getItemAt(pos).header!!
        }

        fun recreateHeaders() {
            // Rebuilds the side-header decoration from the current filter state and passes in the
            // previous decoration.
            headers = SideHeaderHelper.createDecoration(binding.recyclerView, adapter, inflater, headers, itemsFilter)
        }

        private fun onContactClick(
            adapter: ContactsAdapter,
            holder: ContactViewHolder,
            activity: UpdatedContactsActivity,
            view: View,
        ) {
            // The position is read at click time and the click is ignored if the filter returns no
            // item for it.
            val contactItem = adapter.itemsFilter.getItem(holder.bindingAdapterPosition) ?: return
            val syncDeviceContact = contactItem.deviceContact

            val startContactDetailsIntent = Intent(activity, ContactDetailsActivity::class.java).apply {
                putExtra("extra_contact_details_object", syncDeviceContact)
                // Hands over the avatar bitmap the holder already has, along with the contact and
                // the factory class.
                ContactDetailsActivity.prepareIntent(this, syncDeviceContact, holder.getCachedBitmap(), BaseContactDetailsFactory::class.java)
            }

            activity.startActivity(startContactDetailsIntent)
        }

        private fun onBrataLorClick(activity: UpdatedContactsActivity, v: View) {
            // The last argument is the premium manager's isViralAfterLogin, or false when no
            // manager is registered.
            SocialNetworkLoginOrLogoutActivity.startLogin(
                activity,
                null,
                1,
                SocialNetworkType.SYNC_PREMIUM,
                false,
                SocialNetworkManagers
                    .getManager(SocialNetworkType.SYNC_PREMIUM)
                    ?.isViralAfterLogin
                    ?: false
            )
        }

        /**
         * Called for every Loaded state. Header ids are assigned before the headers are rebuilt,
         * and onBindViewHolder's divider check relies on those ids.
         */
        fun setData(contactsWithUpdates: ArrayList<UpdatedContactsViewModel.ContactItem>) {
            this@UpdatedContactsActivity.contactsWithUpdates = contactsWithUpdates
            SideHeaderHelper.assignIds(contactsWithUpdates)
            recreateHeaders()
            notifyDataSetChanged()
        }

        inner class BrataLorViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /////////////////////////////////////////////////////////////////////Items Filters

        val itemsFilter = object : ItemsFilter<UpdatedContactsViewModel.ContactItem>() {
            /**
             * A getter, so after setData the filter reads the new list without being rebuilt.
             */
            override val originalList get() = contactsWithUpdates

            override fun isItemPassesFiltering(item: UpdatedContactsViewModel.ContactItem, constraint: CharSequence): Boolean = TODO()

            /**
             * After a filter change, headers are rebuilt before the adapter refreshes, and the
             * fast scroller stays hidden while a filter is active.
             */
            override fun notifyDataSetChanged() {
                recreateHeaders()
                this@ContactsAdapter.notifyDataSetChanged()
                binding.fastScroller.visibility = if (isFiltered()) View.GONE else View.VISIBLE
            }
        }

    }

    companion object
}
