/*
 * Lets the user pick which friend on one social network matches a given contact, and returns the
 * chosen SocialNetwork to the caller as the activity result. The launch extras carry the network
 * type and the contact name. On create, the activity starts a search in FriendChooserViewModel and
 * observes its LiveData, switching between loader, empty view and list and feeding the items into
 * FriendsAdapter. Tapping a friend row opens MatchContactDialogFragment. Tapping the footer opens
 * a network-specific manual match screen, whose result is forwarded through returnChosenNetwork.
 * Search text changes and friends-updated bus events both refetch from the view model with the
 * current query.
 */
package com.dormezo.activities.friend_chooser

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildView
import app.listing.util.BindingViewHolder
import app.listing.util.SideHeaderHelper
import app.listing.util.setContentViewBinding
import app.overlay.StickyHeaderDecorator as HeaderDecoration
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.FriendChooserBinding
import app.ui.binding.FriendChooserFooterItemBinding
import app.ui.binding.FriendChooserListItemBinding
import app.util.StatusBarUtils
import app.events.EventBus
import com.dormezo.activities.friend_chooser.FriendChooserViewModel.FriendListItem
import com.dormezo.activities.friend_chooser.FriendChooserViewModel.ItemType
import com.dormezo.activities.friend_chooser.FriendChooserViewModel.ListState
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.Conflict
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.SearchHolderCompat
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.sn_managers.fb.FBEventType
import com.dormezo.sn_managers.events.sn.ln.LNEventType
import com.dormezo.sn_managers.tiktok.TikTokEventType
import com.dormezo.sn_managers.tw.TWEventType
import androidx.appcompat.R as AppCompatR
import java.util.concurrent.atomic.AtomicBoolean

class FriendChooserActivity : TrackableBaseActionBarActivity() {

    companion object {
        /**
         * Reads the chosen SocialNetwork back from a result intent, using the typed
         * getSerializableExtra on newer SDKs and a cast otherwise. The !! makes a missing or
         * wrongly typed extra throw rather than return null.
         */
        fun getChosenNetwork(intent: Intent): SocialNetwork =
            (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
                intent.getSerializableExtra(EXTRA_RESULT_CHOSEN_NETWORK_ENTITY, SocialNetwork::class.java)
            else intent.getSerializableExtra(EXTRA_RESULT_CHOSEN_NETWORK_ENTITY) as? SocialNetwork)!!

        /**
         * Takes the conflicted networks and the contact's display name from the SyncContactHolder
         * and delegates to putLaunchExtras.
         */
        fun createLaunchIntent(intent: Intent, networkType: SocialNetworkType, syncContactHolder: SyncContactHolder): Intent =
            putLaunchExtras(intent, networkType, syncContactHolder.conflictedNetworks, syncContactHolder.contact.displayName)

        /**
         * Writes the network type and contact name under the keys that
         * onCreateWithAllPermissionsGiven reads back, and returns the same intent so the call can
         * be chained.
         */
        fun putLaunchExtras(intent: Intent, networkType: SocialNetworkType, suggestions: List<Conflict>, contactName: String?): Intent = intent.apply {
            putExtra(EXTRA_NETWORK_TYPE, networkType)
            putExtra(EXTRA_CONTACT_DATA, contactName)
        }

        private const val EXTRA_NETWORK_TYPE = "EXTRA_NETWORK_TYPE"
        private const val EXTRA_CONTACT_DATA = "EXTRA_CONTACT_DATA"
        private const val EXTRA_RESULT_CHOSEN_NETWORK_ENTITY = "EXTRA_RESULT_CHOSEN_NETWORK_ENTITY"
        private const val SAVED_STATE_QUERY = "SAVED_STATE_QUERY"
        /**
         * Marks manual match results so that onActivityResult can tell them apart from other
         * results.
         */
        private const val REQUEST_CODE_MANUAL_MATCH = 9001
    }

    /**
     * Adapter for friend rows plus a footer row. Counts and lookups go through filter, whose
     * originalList is items, so items is the only data source. View types are ItemType ordinals.
     */
    inner class FriendsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class FriendViewHolder(layout: ConstraintLayout, contactPhotoImageView: CircularContactView) : CircularImageLoader.CircularViewHolder(layout, contactPhotoImageView)

        private val imageLoader = CircularImageLoader()
        private val contactImagesManager = ContactImagesManager.INSTANCE

        private var headerDecoration: HeaderDecoration? = null

        /**
         * Feeds counts, lookups and header data to SideHeaderHelper. Query filtering happens in
         * the view model, so the per-item check throws if anything ever calls it.
         */
        private val filter = object : ItemsFilter<FriendListItem>() {
            override fun isItemPassesFiltering(item: FriendListItem, constraint: CharSequence): Nothing =
                throw UnsupportedOperationException("we use ViewModel instead")

            override val originalList: ArrayList<FriendListItem>? get() = this@FriendsAdapter.items

            // Rebuilds the headers before notifying, so the sticky headers match the new rows.
            override fun notifyDataSetChanged() {
                recreateHeaders()
                this@FriendsAdapter.notifyDataSetChanged()
            }
        }

        /**
         * Assigning a new list rebuilds the headers and triggers a full refresh.
         */
        var items: ArrayList<FriendListItem>? = null
            set(value) {
                field = value
                recreateHeaders()
                notifyDataSetChanged()
            }

        init {
            // Ids come from FriendListItem.id, so each row's id must be unique for RecyclerView's
            // stable-id handling to work.
            setHasStableIds(true)
        }

        /**
         * The !! means a position the filter cannot resolve throws instead of yielding null.
         */
        private fun getItemAt(position: Int): FriendListItem = filter.getItem(position)!!

        override fun getItemCount(): Int = filter.count

        override fun getItemId(position: Int): Long = getItemAt(position).id

        /**
         * onCreateViewHolder maps the ordinal back through ItemType.entries, so the order of
         * ItemType entries fixes the view type numbers.
         */
        override fun getItemViewType(position: Int): Int =
            getItemAt(position).itemType.ordinal

        /**
         * Requires the network manager's cache to hold a current user; if it has none, a toast is
         * shown and nothing opens. The user's social network id is passed to the manual match
         * screen, whose result returns under REQUEST_CODE_MANUAL_MATCH. Network types other than
         * the three listed do nothing.
         */
        private fun onManualMatchClicked(activity: FriendChooserActivity, v: View) {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SPECIAL_MANUAL_MATCH_PRESSED)

            val manager = SocialNetworkManagers.getManager(activity.networkType)!!
            val cache = manager.cache
            if (cache.currentUser == null) {
                Toast.makeText(activity, R.string.chooser_activity_list_footer_search_on_facebook_user_not_found, Toast.LENGTH_SHORT).show()
                return
            }
            val currentUser = cache.currentUser!! as ISMSNCurrentUser
            val uid = currentUser.socialNetworkId!!

            when (activity.networkType) {
                SocialNetworkType.FACEBOOK -> activity.startActivityForResult(ManualFacebookMatchActivity.createIntent(activity, uid, activity.contactData), REQUEST_CODE_MANUAL_MATCH)
                SocialNetworkType.LINKEDIN -> activity.startActivityForResult(ManualLinkedInMatchActivity.createIntent(activity, uid, activity.contactData), REQUEST_CODE_MANUAL_MATCH)
                SocialNetworkType.TWITTER -> activity.startActivityForResult(ManualTwitterMatchActivity.createIntent(activity, uid, activity.contactData), REQUEST_CODE_MANUAL_MATCH)
                else -> {
                }
            }
        }

        /**
         * Reads the position at click time and ignores the click when it is NO_POSITION, which
         * happens during a pending layout update. Any dialog already showing under the same tag is
         * dismissed first, so at most one match dialog is visible.
         */
        private fun openMatchDialog(holder: FriendViewHolder, activity: FriendChooserActivity, v: View) {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val chosenNetworkEntity = getItemAt(position).socialNetwork!!
            activity.supportFragmentManager.findFragmentByTag(MatchContactDialogFragment.TAG)?.also {
                (it as MatchContactDialogFragment).dismissNow()
            }
            val dialogFragment = MatchContactDialogFragment()
            dialogFragment.setContact(activity.contactData, chosenNetworkEntity)
            dialogFragment.show(activity, MatchContactDialogFragment.TAG)
        }

        /**
         * Click listeners are attached once per holder here. The friend click resolves its row
         * through the holder at click time, so a recycled holder acts on the row it currently
         * shows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemType = ItemType.entries[viewType]
            return when (itemType) {
                ItemType.FRIEND -> {
                    val rowFriendBinding = FriendChooserListItemBinding.inflate(inflater, parent, false)
                    val viewHolder = FriendViewHolder(rowFriendBinding.root, rowFriendBinding.contactPhotoImageView)
                    rowFriendBinding.root.setOnClickListener {
                        openMatchDialog(viewHolder, this@FriendChooserActivity, it)
                    }
                    viewHolder
                }
                ItemType.FOOTER -> {
                    val footerBinding = FriendChooserFooterItemBinding.inflate(inflater, parent, false)
                    // The footer label includes the network's name, and it is set once because the
                    // footer has no per-position data.
                    footerBinding.openWebViewButton.text = getString(R.string.activity_friend_chooser__list_footer_search_on_network, networkType.networkName)
                    footerBinding.openWebViewButton.setOnClickListener { view -> onManualMatchClicked(this@FriendChooserActivity, view) }
                    BindingViewHolder(footerBinding)
                }
            }
        }

        override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
            val item = getItemAt(position)
            // Footer rows need no binding, because their text and listener were set at creation.
            if (item.itemType != ItemType.FRIEND) {
                return
            }

            val holder = genericHolder as CircularImageLoader.CircularViewHolder
            // Wraps the already inflated row view instead of inflating a new one.
            val rowFriendBinding = FriendChooserListItemBinding.bind(holder.itemView)
            val socialNetworkEntity = item.socialNetwork!!
            val contactName = socialNetworkEntity.fullName

            rowFriendBinding.contactNameTextView.text = item.title
            rowFriendBinding.socialNetworkIndicator.setImageResource(networkLogoResId)
            val imageUrl = socialNetworkEntity.thumbnail

            // Loads the thumbnail URL into the holder's circular view through the shared
            // imageLoader and the activity's executor, at avatarSize pixels. The full name is
            // passed along with the URL.
            imageLoader.load(contactImagesManager, executor, null, null, imageUrl, contactName, avatarSize, holder)
        }

        /**
         * Hands over the previous decoration so SideHeaderHelper can replace it, and keeps the
         * result for the next rebuild.
         */
        fun recreateHeaders() {
            headerDecoration = SideHeaderHelper.createDecoration(binding.recyclerView, this, inflater, headerDecoration, filter)
        }
    }

    /**
     * suppressChange starts true only when a saved query is being restored. The first change
     * callback is then consumed once, so restoring the text does not start a second fetch. After
     * that, an unchanged query is ignored, and a new one is stored and passed to fetchFriends.
     */
    class SearchQueryListener(private val suppressChange: AtomicBoolean, private val activity: FriendChooserActivity) : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(queryText: String): Boolean {
            if (suppressChange.get()) {
                suppressChange.set(false)
                return false
            }
            if (activity.searchQuery == queryText) {
                return true
            }
            activity.searchQuery = queryText
            activity.viewModel.fetchFriends(queryText)
            return true
        }

        /**
         * Returning false leaves submit to SearchView's default handling, since searching already
         * happens on each text change.
         */
        override fun onQueryTextSubmit(query: String): Boolean = false
    }

    /**
     * No synchronization is used because the binding is only touched from the main thread.
     */
    private val binding: FriendChooserBinding by lazy(LazyThreadSafetyMode.NONE) { FriendChooserBinding.inflate(layoutInflater) }

    private var networkLogoResId = 0
    private lateinit var networkType: SocialNetworkType
    private var contactData: String? = null
    private lateinit var viewModel: FriendChooserViewModel
    private lateinit var inflater: LayoutInflater
    private var avatarSize = 0
    private var searchQuery: String? = null

    private var searchMenuItem: MenuItem? = null
    private val searchHolder = SearchHolderCompat(this)
    private val adapter = FriendsAdapter()
    /**
     * Executor used for avatar loads; its tasks are cancelled in onDestroy.
     */
    private val executor = AsyncTaskManager(1, 1, 60)

    /**
     * Sets the entity, which may be null, as the OK result and finishes. Callers read it with
     * getChosenNetwork, which throws on null.
     */
    fun returnChosenNetwork(chosenNetworkEntity: SocialNetwork?) {
        val data = Intent()
        data.putExtra(EXTRA_RESULT_CHOSEN_NETWORK_ENTITY, chosenNetworkEntity)
        setResult(RESULT_OK, data)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful manual match results that carry data are forwarded. The manual match
        // screens must place their entity under EXTRA_RESULT_CHOSEN_NETWORK_ENTITY, or
        // getChosenNetwork throws.
        if (requestCode == REQUEST_CODE_MANUAL_MATCH && resultCode == RESULT_OK && data != null) {
            returnChosenNetwork(getChosenNetwork(data))
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu_item, menu)
        searchMenuItem = menu.findItem(R.id.menuItem_search)

        // True only when a query is being restored, which matches the setQuery call below.
        val suppressChange = AtomicBoolean(searchQuery != null)
        searchHolder.init(searchMenuItem!!, SearchQueryListener(suppressChange, this))
        with(searchHolder.searchView!!) {
            queryHint = getString(R.string.activity_add_favorite__search_hint)
            // Both lookups are null-safe, so a SearchView layout without these ids is simply left
            // alone.
            findViewById<View?>(AppCompatR.id.search_plate)?.background = null
            findViewById<ImageView?>(AppCompatR.id.search_mag_icon)?.setImageDrawable(null)
            setIconifiedByDefault(false)
            // Restores the expanded search with the saved query; the change this triggers is
            // suppressed by the listener.
            if (searchQuery != null) {
                searchMenuItem!!.expandActionView()
                setQuery(searchQuery!!, true)
            }
        }
        // The menu can be created after the data has loaded, so visibility is synced here as well
        // as in the observer.
        updateMenuItemVisibility()
        return true
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentViewBinding(this, binding)
        inflater = LayoutInflater.from(this)

        // Scoped to this activity, so the same view model survives configuration changes.
        viewModel = ViewModelProvider(this).get(FriendChooserViewModel::class.java)

        // Present only if search was expanded when the state was saved.
        searchQuery = savedInstanceState?.getString(SAVED_STATE_QUERY)

        avatarSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The network type is required; if the extra is missing, the !! throws during creation.
        networkType = (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_NETWORK_TYPE, SocialNetworkType::class.java)
        else intent.getSerializableExtra(EXTRA_NETWORK_TYPE) as? SocialNetworkType)!!
        contactData = intent.getStringExtra(EXTRA_CONTACT_DATA)

        // Setup the RecyclerView
        binding.recyclerView.adapter = adapter

        viewModel.liveData.observe(this) {
            when (it) {
                // A null value is treated the same as loading.
                null, ListState.LoadingState -> binding.viewSwitcher.displayChildView(binding.loaderContainer)
                is ListState.LoadedState -> {
                    // An empty item list shows the empty view instead of the list container.
                    binding.viewSwitcher.displayChildView(if (it.items.isEmpty()) binding.emptyView else binding.friendsListContainer)
                    adapter.items = it.items
                }
            }
            updateMenuItemVisibility()
        }
        // Starts with the restored query, which is null on a fresh launch.
        viewModel.startSearch(networkType, searchQuery)

        networkLogoResId = networkType.socialNetworkResources.networkLogoRounded
        binding.recyclerView.adapter = adapter

        val networkName = getString(networkType.socialNetworkResources.nameResId)
        // the contact name is escaped so that it is shown as plain text inside the HTML title
        binding.titleTextView.text = HtmlCompat.fromHtml(getString(R.string.fragment_friend_chooser__title_format, networkName, "<b>${TextUtils.htmlEncode(contactData.orEmpty())}</b>"), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Any of the four friends-updated events refetches with the current query; the listener is
        // unregistered in onDestroy.
        EventBus.register(eventListener, FBEventType.FACEBOOK_FRIENDS_UPDATED, LNEventType.LINKEDIN_FRIENDS_UPDATED, TWEventType.TWITTER_FRIENDS_UPDATED, TikTokEventType.TIKTOK_FRIENDS_UPDATED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending avatar loads so they do not outlive the activity.
        executor.cancelTasks(true, true)
        EventBus.unregister(eventListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The query is saved only while search is expanded, so a collapsed search restarts without
        // a query.
        if (searchHolder.isCurrentlyExpanded) {
            outState.putString(SAVED_STATE_QUERY, searchQuery)
        }
    }

    /**
     * Refetches friends with the current search query whenever a registered event arrives.
     */
    private val eventListener = EventBus.EventListener { viewModel.fetchFriends(searchQuery, true) }

    private fun updateMenuItemVisibility() {
        // Does nothing until onCreateOptionsMenu has created the search item.
        if (searchMenuItem == null) {
            return
        }
        val state = viewModel.liveData.value
        // Search is shown only for a LoadedState with totalCount above zero. For example, a
        // LoadedState with totalCount 0, or any loading state, hides it.
        searchMenuItem!!.isVisible = state is ListState.LoadedState && state.totalCount > 0
    }
}
