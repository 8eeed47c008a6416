/*
 * Shows the device's contacts in a searchable list so the user can pick one as a favorite, and
 * returns the pick to the caller as a FavoriteSpeedDialDTO in the result intent. Once permissions
 * are in place, setup binds the views, observes the view model's live data and calls
 * viewModel.init. Each result switches the view switcher between the loader, the empty view and
 * the list, and a Success hands its items to the adapter. Search text drives the adapter's
 * itemsFilter, which rebuilds the sticky side headers and picks the empty view or the list on each
 * change. lastConstraint carries the query across saved state, new results and text changes, and
 * contact photos load through asyncTaskThreadPool, whose tasks are cancelled in onDestroy.
 */
package com.dormezo.activities.main_activity.fragment_favorites.activity_add_favorite

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.utils.SearchHolderCompat
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.CircularImageLoader.CircularViewHolder
import com.dormezo.utils.images.ContactImagesManager
import app.ui.binding.AddFavoriteActivityBinding
import app.ui.binding.AddFavoriteListItemBinding
import app.overlay.StickyHeaderDecorator
import permissions.PermissionGroup
import app.listing.util.SideHeaderHelper
import app.listing.util.setActivityBinding
import app.util.setDrawablesRelativeRes
import app.util.StatusBarUtils.setStatusBarColorFromAttr
import app.display.displayChildByIdAnimated
import java.util.ArrayList
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class AddFavoriteActivity : TrackableBaseActionBarActivity() {
    companion object {
        /**
         * Key under which the chosen FavoriteSpeedDialDTO is put in the result intent that goes
         * with RESULT_OK.
         */
        const val EXTRA_RESULT_CHOSEN_ITEM = "EXTRA_RESULT_CHOSEN_ITEM"

        /**
         * Bundle key for the search text; it is written only while search is expanded and read
         * back into lastConstraint during creation.
         */
        private const val SAVED_STATE_QUERY = "SAVED_STATE_QUERY"
    }

    private lateinit var viewModel: AddFavoriteActivityViewModel

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must not race another thread;
     * every access shown here is in UI callbacks.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { AddFavoriteActivityBinding.inflate(layoutInflater) }

    private var contactPhotoImageSize = 0
    /**
     * Current filter text, with null meaning no query; it is reapplied whenever new items arrive
     * and compared against to drop repeated text changes.
     */
    private var lastConstraint: String? = null
    private val searchHolder = SearchHolderCompat(this)

    private val asyncTaskThreadPool = AsyncTaskManager(1, 1, 60)

    private lateinit var inflater: LayoutInflater

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> = EnumSet.of(PermissionGroup.CONTACTS)

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu_item, menu)

        val item = menu.findItem(R.id.menuItem_search)
        // The first text change after restoring a saved query is skipped
        val skipNextTextChange = AtomicBoolean(lastConstraint != null)

        searchHolder.init(
            menuItem = item,
            onQueryTextListener = object : SearchView.OnQueryTextListener {
                // Submitting is not handled here, because filtering already runs on every text
                // change.
                override fun onQueryTextSubmit(query: String?) = false

                override fun onQueryTextChange(queryText: String?): Boolean {
                    if (skipNextTextChange.get()) {
                        skipNextTextChange.set(false)
                        return false
                    }
                    // An unchanged query does not rerun the filter, for example when setQuery
                    // restores the text lastConstraint already holds.
                    if (lastConstraint == queryText) return true
                    lastConstraint = queryText

                    // The filter tests items through isItemPassesFiltering below.
                    adapter.itemsFilter.filter.filter(queryText)

                    return true
                }
            }
        )

        // The non-null assertion throws if init did not create a search view for the menu item.
        val searchView = searchHolder.searchView!!

        searchView.queryHint = getString(R.string.activity_add_favorite__search_hint)
        // Removing the plate background and the magnifier icon draws the field as plain text in
        // the toolbar.
        searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)?.background = null
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)?.setImageDrawable(null)
        searchView.setIconifiedByDefault(false)

        // A restored query reopens the search field and puts the saved text back into it.
        if (lastConstraint != null) {
            item.expandActionView()
            searchView.setQuery(lastConstraint!!, true)
        }

        return super.onCreateOptionsMenu(menu)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        // The binding must be set before the toolbar and the recycler view are used below.
        setActivityBinding(binding)

        // The adapter uses this inflater in onCreateViewHolder and recreateHeaders, and the
        // adapter is only attached after this assignment.
        inflater = LayoutInflater.from(this@AddFavoriteActivity)

        viewModel = ViewModelProvider(this)[AddFavoriteActivityViewModel::class.java]

        // The query is read before the observer is registered, so the first Success already
        // reapplies it.
        lastConstraint = savedInstanceState?.getString(SAVED_STATE_QUERY)

        // Pixel size passed to the CircularImageLoader for every contact photo.
        contactPhotoImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        binding.recyclerView.adapter = adapter

        viewModel.liveData.observe(this) { result ->
            when (result) {
                AddFavoriteActivityViewModel.AddFavoriteResult.Loading -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                }

                AddFavoriteActivityViewModel.AddFavoriteResult.SuccessEmpty -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.empty)
                }

                is AddFavoriteActivityViewModel.AddFavoriteResult.Success -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)

                    adapter.apply {
                        items = result.listItems
                        // Filtering is forced even when the text is unchanged, because the
                        // underlying list has just been replaced.
                        itemsFilter.forcePerformFilter(lastConstraint)
                    }

                }
            }
        }

        // viewModel.init runs after the observer is registered.
        viewModel.init(lifecycle)
    }


    /**
     * The property initializer runs when the activity is constructed, so the adapter exists before
     * any lifecycle callback uses it.
     */
    private val adapter = ContactsAdapter()

    private inner class ContactsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            // Stable ids come from each filtered item's id through getItemId.
            setHasStableIds(true)
        }


        // Unfiltered list, exposed to the filter as originalList; it stays null until the first
        // Success.
        var items: ArrayList<AddFavoriteActivityViewModel.ListItem>? = null

        private var overlay: StickyHeaderDecorator? = null


        val itemsFilter: ItemsFilter<AddFavoriteActivityViewModel.ListItem> = object : ItemsFilter<AddFavoriteActivityViewModel.ListItem>() {
            override val originalList: ArrayList<AddFavoriteActivityViewModel.ListItem>?
                get() = items

            // The headers are rebuilt before the adapter is notified, so the decoration matches
            // the new filtered rows.
            override fun notifyDataSetChanged() {
                recreateHeaders()

                // A query such as "zz" that matches no display name shows the empty view instead
                // of a blank list.
                if (count == 0)
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.empty)
                else
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)

                this@ContactsAdapter.notifyDataSetChanged()
            }

            // Matching is a case-insensitive substring test on the display name, so "ann" matches
            // "Joanna". An empty constraint passes every item, and a null display name throws.
            override fun isItemPassesFiltering(item: AddFavoriteActivityViewModel.ListItem, constraint: CharSequence): Boolean {
                if (constraint.isEmpty()) return true

                val displayName = item.deviceContact.displayName!!
                if (displayName.contains(constraint, true))
                    return true

                return false
            }
        }

        private val circularImageLoader = CircularImageLoader()

        private fun getItem(position: Int) = itemsFilter.getItem(position)

        override fun getItemCount() = itemsFilter.count
        override fun getItemId(position: Int): Long = getItem(position)!!.id
        override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = genericHolder as CircularViewHolder

            // The row binding is rebuilt from the recycled item view to reach its views on every
            // bind.
            val itemBinding = AddFavoriteListItemBinding.bind(viewHolder.itemView)

            val item = getItem(position)!!
            val displayName = item.displayName

            itemBinding.apply {
                contactNameTextView.text = displayName
                // Passing 0 for unstarred contacts clears a star icon left over from a recycled
                // row.
                contactNameTextView.setDrawablesRelativeRes(
                    rightOrEnd = if (item.deviceContact.isStarred) R.drawable.favourite_icon else 0
                )
            }

            // Only the first phone number is used, and it is null when the contact has no phones.
            val number = item.deviceContact.phones?.getOrNull(0)?.phone?.number

            circularImageLoader.load(
                contactImagesManager = ContactImagesManager.INSTANCE,
                asyncTaskManager = asyncTaskThreadPool,
                phoneNumber = number,
                contactKey = item.deviceContact.contactKey,
                thumbnailPath = null,

                contactName = displayName,
                size = contactPhotoImageSize,

                holder = viewHolder,
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemBinding = AddFavoriteListItemBinding.inflate(inflater, parent, false)

            val viewHolder = object : CircularViewHolder(
                itemBinding.root,
                itemBinding.contactPhotoImageView
            ) {}

            // The listener is set once per holder and reads bindingAdapterPosition at click time,
            // so it follows later rebinds; a null item ends the click without a result.
            itemBinding.root.setOnClickListener {
                val item = getItem(viewHolder.bindingAdapterPosition) ?: return@setOnClickListener

                // Only the contact key and the contact id come from the contact; the non-null
                // assertions throw if either is missing.
                val dto = FavoriteSpeedDialDTO(
                    0L,
                    null,
                    0,
                    item.deviceContact.contactKey!!,
                    item.deviceContact.id!!
                )

                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT_CHOSEN_ITEM, dto))
                finish()
            }

            return viewHolder
        }

        fun recreateHeaders() {
            // The old decoration is passed so the helper can replace it rather than stack a second
            // one.
            overlay = SideHeaderHelper.createDecoration(
                recyclerView = binding.recyclerView,
                adapter = adapter,
                inflater = inflater,
                oldDecoration = overlay,
                itemsFilter = this.itemsFilter,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels pending photo loads once the activity is destroyed.
        asyncTaskThreadPool.cancelTasks(true, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // With search collapsed no query is saved, so the recreated screen starts unfiltered.
        if (searchHolder.isCurrentlyExpanded) {
            outState.putString(SAVED_STATE_QUERY, lastConstraint)
        }
    }
}
