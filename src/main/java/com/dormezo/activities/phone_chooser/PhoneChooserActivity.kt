/*
 * Lets the user pick one or more phone numbers from the device contacts and returns them to the
 * caller as a string array. ContactsLoader builds the rows off the main thread from ContactCache,
 * and onLoadFinished copies them into items. PhoneListAdapter shows items through an ItemsFilter
 * that the search view drives. Tapping a row toggles its number in selectedPhones, which sets the
 * title, the done action's visibility and the result. Across recreation the selection is parked on
 * the retained loader and restored when it delivers again, while an open search query goes through
 * the saved Bundle.
 */
package com.dormezo.activities.phone_chooser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.SearchView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactCache
import app.ui.binding.PhoneChooserBinding
import app.overlay.StickyHeaderDecorator
import app.listing.util.SideHeaderHelper
import app.listing.util.setContentView
import permissions.PermissionGroup
import app.contacts.util.PhoneNumbers
import app.contacts.util.NonDigitPattern
import app.util.StringUtils2
import com.dormezo.syncmecore.utils.ViewUtils
import app.util.StatusBarUtils.getColorFromAttr
import app.util.setClickCallback
import app.util.StatusBarUtils.setStatusBarColorFromAttr
import app.display.displayChildByIdAnimated
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.utils.SearchHolderCompat
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.CircularImageLoader.SpinningCheckableCircularViewHolder
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class PhoneChooserActivity : TrackableBaseActionBarActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { PhoneChooserBinding.inflate(layoutInflater) }


    /**
     * One list row per contact and phone number pair; a starred contact also gets a second row
     * with isStarred true, which carries the same phone number.
     */
    class ContactPhoneItem(item: SyncDeviceContact,
                            isStarred: Boolean,
                            displayName: String?,
                            val phoneNumber: String) : SideHeaderHelper.SectionItem<SyncDeviceContact>(item, isStarred, displayName) {
        override fun generateId(): Long = 0
    }

    private lateinit var adapter: PhoneListAdapter
    private val searchHolder = SearchHolderCompat(this)
    private var query: String? = null
    /**
     * Full, unfiltered list that the filter reads as its originalList; the adapter only ever sees
     * the filtered view of it.
     */
    private val items = ArrayList<ContactPhoneItem>()
    /**
     * Keyed by the formatted phone number rather than by row, so a starred row and its regular
     * copy always share one selection state.
     */
    private val selectedPhones = HashSet<String>()
    private var doneMenuItem: MenuItem? = null
    private var searchMenuItem: MenuItem? = null

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? {
        return EnumSet.of(PermissionGroup.CONTACTS)
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.search_menu_item, menu)
        searchMenuItem = menu.findItem(R.id.menuItem_search)
        // True only when a query was restored, so the first text-change callback is swallowed
        // instead of overwriting query; the restored query is then applied directly below with
        // setQuery and filterAdapter.
        val skipNextTextChange = AtomicBoolean(query != null)
        searchHolder.init(searchMenuItem!!, object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Unchanged text returns true without refiltering, and only a real change stores the
            // new query and filters.
            override fun onQueryTextChange(queryText: String): Boolean = when {
                skipNextTextChange.get() -> { skipNextTextChange.set (false); false }
                this@PhoneChooserActivity.query == queryText -> true
                else -> {
                    this@PhoneChooserActivity.query = queryText
                    filterAdapter(this@PhoneChooserActivity.query)
                    true
                }
            }
        })
        searchHolder.searchView!!.apply {
            queryHint = getString(R.string.activity_add_favorite__search_hint)
            // Strips the search plate background and magnifier icon and keeps the view expanded,
            // so it looks like a plain text field in the toolbar.
            findViewById<View?>(androidx.appcompat.R.id.search_plate)?.background = null
            findViewById<ImageView?>(androidx.appcompat.R.id.search_mag_icon)?.apply { setImageDrawable(null) }
            setIconifiedByDefault(false)
            if (this@PhoneChooserActivity.query != null) {
                searchMenuItem!!.expandActionView()
                setQuery(this@PhoneChooserActivity.query!!, true)
                filterAdapter(this@PhoneChooserActivity.query)
            }
        }
        updateTitle()

        val doneIcon = ViewUtils.getTintedDrawable(this, R.drawable.send, getColorFromAttr(this, android.R.attr.textColorPrimary))

        // The done action is created here and stays hidden until at least one number is selected;
        // toggleSelection and onLoadFinished keep its visibility in step afterwards.
        doneMenuItem = menu.add(R.string.done).apply {
            icon = doneIcon
            setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS)
            setClickCallback {
                finishWithResult()
            }
        }
        doneMenuItem!!.isVisible = selectedPhones.isNotEmpty()

        return true
    }

    fun filterAdapter(query: String?) {adapter.filter(query)}

    /**
     * The array follows HashSet iteration order, not list order; callers read it back through
     * getChosenPhones, which uses the same extra key.
     */
    private fun finishWithResult() {
        val resultIntent = Intent().putExtra("RESULT_CHOSEN_PHONES", selectedPhones.toTypedArray())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(binding)

        setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        // The query is saved only while the search view was expanded, so null here means search
        // was closed and no filter is restored.
        query = savedInstanceState?.getString("SAVED_STATE_QUERY")

        setSupportActionBar(binding.toolbar)
        // Shows the loading container until onLoadFinished switches to the content container.
        binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

        val layoutInflater = LayoutInflater.from(this)
        adapter = PhoneListAdapter(layoutInflater)
        // Hides the fast scroller while a filter is active or when every item fits on screen.
        // Example: 30 items with positions 0 to 11 visible gives 12 visible items, and 30 > 12
        // shows the scroller.
        binding.recyclerView.layoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                    super.onLayoutChildren(recycler, state)
                    if (adapter.itemsFilter.isFiltered()) { binding.fastScroller.visibility = View.GONE; return }
                    val firstVisiblePos = findFirstVisibleItemPosition(); if (firstVisiblePos == RecyclerView.NO_POSITION) { binding.fastScroller.visibility = View.GONE; return }
                    val lastVisiblePos = findLastVisibleItemPosition()
                    val visibleItemsSize = lastVisiblePos - firstVisiblePos + 1
                    binding.fastScroller.visibility = if (adapter.itemCount > visibleItemsSize) View.VISIBLE else View.GONE
                }
            }
        binding.recyclerView.adapter = adapter

        binding.fastScroller.setRecyclerView(binding.recyclerView)
        binding.fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle)

        // load contacts
        LoaderManager.getInstance (this).initLoader(LOADER_ID, null, object : LoaderCallbacks<List<ContactPhoneItem>>() {
            // initLoader reuses an existing loader after a configuration change, so onLoadFinished
            // can be delivered again with the cached list and the selection stored on it in
            // onSaveInstanceState.
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ContactPhoneItem>> = ContactsLoader(this@PhoneChooserActivity)
            override fun onLoadFinished(genericLoader: Loader<List<ContactPhoneItem>>, data: List<ContactPhoneItem>?) {
                val contactsLoader = genericLoader as ContactsLoader
                binding.viewSwitcher.displayChildByIdAnimated(R.id.contentContainer)
                items.clear()
                items.addAll(data!!)
                // The loader's selection is copied only when its size differs from the current
                // one, so a set of equal size is treated as already in place.
                contactsLoader.selectedPhones?.let { elements: Set<String> -> if (selectedPhones.size != elements.size) { selectedPhones.clear(); selectedPhones.addAll(elements) } }
                doneMenuItem?.isVisible = selectedPhones.isNotEmpty()
                // Headers are rebuilt before notifying so section decorations match the new list.
                adapter.recreateHeaders()
                adapter.notifyDataSetChanged()
                updateTitle()
                binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })
    }

    @UiThread
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Hands the live selectedPhones set to the loader, which outlives the activity, so the
        // next instance can pick the selection up in onLoadFinished.
        val loader = LoaderManager.getInstance (this).getLoader<List<ContactPhoneItem>>(LOADER_ID) as ContactsLoader?
        loader?.selectedPhones = selectedPhones

        if (searchHolder.isCurrentlyExpanded)
            outState.putString("SAVED_STATE_QUERY", this.query)
    }

    private inner class PhoneListAdapter (private val layoutInflater: LayoutInflater) :
        RecyclerView.Adapter<ContactViewHolder>(), RecyclerViewFastScroller.BubbleTextGetter {

        init {
            setHasStableIds(true)
        }

        private var headerDecoration : StickyHeaderDecorator? = null
        fun recreateHeaders() {
            // Passes the previous decoration in so SideHeaderHelper can replace it rather than
            // stack a second one.
            headerDecoration = SideHeaderHelper.createDecoration (binding.recyclerView, adapter, layoutInflater, headerDecoration, itemsFilter)
        }

        val itemsFilter: ItemsFilter<ContactPhoneItem> = object : ItemsFilter<ContactPhoneItem>() {
            // Empty text passes everything. Starred copies are hidden while searching so each
            // number shows once. Names match case-insensitively, otherwise digits are compared as
            // a substring. Example: "(555) 12" becomes "55512", and "+1 555-123-4567" becomes
            // "15551234567", which contains it.
            override fun isItemPassesFiltering(item: ContactPhoneItem, constraint: CharSequence): Boolean {
                if (constraint.isEmpty())
                    return true
                if (item.isStarred)
                    return false
                val queryLowerCase = constraint.toString().lowercase(Locale.getDefault())
                if (StringUtils2.containsIgnoreCase(item.displayName, queryLowerCase))
                    return true
                // a query containing letters can't match a phone number
                queryLowerCase.forEach { c: Char -> if (c.isLetter()) return false }
                val queryDigitsOnly = queryLowerCase.replace(NonDigitPattern.nonDigitRegex, "")
                val phoneDigitsOnly = NonDigitPattern.nonDigitRegex.replace(item.phoneNumber, "")
                return phoneDigitsOnly.contains(queryDigitsOnly)
            }

            override val originalList: ArrayList<ContactPhoneItem> get () = items
            // Called after filtering publishes results: headers, row list and empty view all
            // follow the filtered count, not the full list.
            override fun notifyDataSetChanged() {
                adapter.recreateHeaders()
                adapter.notifyDataSetChanged()
                binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                binding.recyclerView.scrollToPosition(scrollPosition)
                scrollPosition = 0
            }
        }

        fun filter(queryText: String?) {
            itemsFilter.filter.filter (queryText)
        }
        private fun getItem(pos: Int) = itemsFilter.getItem (pos)

        private var scrollPosition: Int = 0

        private val imageLoader = CircularImageLoader()
        private val imagesManager = ContactImagesManager.INSTANCE
        private val executor = AsyncTaskManager(1, 1, 60)
        private val imageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        /**
         * Because selection is keyed by number, toggling one row also toggles the starred or
         * regular copy of that number, and the full notify redraws that copy.
         */
        private fun toggleSelection(item: ContactPhoneItem, holder: ContactViewHolder) {
            val phoneNumber = item.phoneNumber
            val selected = !selectedPhones.contains(phoneNumber)
            if (selected)
                selectedPhones .add (phoneNumber)
            else
                selectedPhones .remove (phoneNumber)
            holder.setSelected(selected, true)
            updateTitle()

            doneMenuItem!!.isVisible = selectedPhones.isNotEmpty()

            adapter.notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val item = getItem(position)
            // Compared by identity, so a rebind of the same object only refreshes the selection,
            // passing true. Text and image are left as they are.
            val itemChanged = item !== holder.item
            val phoneNumber = item!!.phoneNumber
            if (itemChanged.not()) { holder.setSelected (selectedPhones.contains(phoneNumber), true); return }
            holder.item = item
            val displayName = item.displayName
            holder.nameView.text = displayName
            // A freshly bound item sets selection with false before its text and photo are filled
            // in.
            holder.setSelected (selectedPhones.contains(phoneNumber), false)
            holder.phoneView.text = phoneNumber
            imageLoader.load(imagesManager, executor, phoneNumber, item.data!!.contactKey, null, displayName, imageSize, holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val view = layoutInflater.inflate(R.layout.phone_chooser_activity__listview_item, parent, false)
            val holder = ContactViewHolder(view)
            // The holder's current item is read at click time, so the listener stays correct after
            // the holder is recycled for another row.
            ViewUtils.setOnClickCallback(view, object : ViewUtils.OnClickCallback() {
                override fun onClick(v: View) {
                    val item = holder.item!!
                    toggleSelection(item, holder)
                }
            })
            return holder
        }

        override fun getItemCount() = itemsFilter.count

        override fun getItemId(position: Int) = getItem(position)!!.id

        override fun getTextToShowInBubble(i: Int) =
                when {
                    // Starred rows return null so the fast-scroll bubble shows no section letter
                    // for them; other rows show their section header.
                    getItem(i)!!.isStarred -> null
                    else -> getItem(i)!!.header
                }
    }


    /**
     * Runs on a worker thread and returns the rows unsorted by the activity; selectedPhones is
     * only a holder the activity writes to and reads from, and loading never touches it.
     */
    private class ContactsLoader(context: Context) : BaseAsyncLoader<List<ContactPhoneItem>>(context) {
        var selectedPhones: Set<String>? = null
        @SuppressLint("MissingPermission")
        @WorkerThread
        override fun loadInBackground(): List<ContactPhoneItem> {
            val list = ContactCache.getContacts()
            val listOut = ArrayList<ContactPhoneItem>()
            // A null cache yields an empty list, which ends up showing the empty view.
            if (list == null)
                return listOut
            val phonesSet = HashSet<String>()
            val phonesUnderContactSet = HashSet<String>()
            list.forEach { contact ->
                phonesUnderContactSet.clear()
                // Only numbers accepted by isMobileOrDefault that format to a non-null value
                // become rows.
                contact.allPhones.forEach { phone ->
                    if (PhoneNumbers.isMobileOrDefault(phone)) {
                        val formattedPhone = PhoneNumbers.format(phone)
                        if (formattedPhone != null) {
                            // A number already taken, by this contact or any earlier one, is
                            // skipped, so it appears only under the first contact that has it; the
                            // return moves on to the next phone, not the next contact.
                            if (phonesUnderContactSet.contains(formattedPhone) || phonesSet.contains(formattedPhone)) return@forEach
                            phonesSet.add(formattedPhone)
                            phonesUnderContactSet.add(formattedPhone)
                            val displayName = StringUtils2.cleanText(contact.displayName)
                            val phoneItem = ContactPhoneItem(contact, false, displayName, formattedPhone)
                            listOut.add(phoneItem)
                            if (contact.isStarred)
                                // The starred copy reuses the already formatted number, so both
                                // rows hit the same entry in selectedPhones.
                                listOut.add(ContactPhoneItem(contact, true, displayName, phoneItem.phoneNumber))
                        }
                    }
                }
            }
            SideHeaderHelper.sortAndAssignIds(listOut)
            return listOut
        }
    }

    private class ContactViewHolder(rootView: View) : SpinningCheckableCircularViewHolder(rootView,
            rootView.findViewById(R.id.phone_chooser_activity__listview_item__friendPhotoImageView),
            rootView.findViewById(R.id.phone_chooser_activity__listview_item__selectionView),
            rootView.findViewById(R.id.phone_chooser_activity__listview_item__selectionVView),
            rootView.findViewById(R.id.phone_chooser_activity__listview_item__friendPhotoImageView)) {
        var item: ContactPhoneItem? = null
        val nameView = rootView.findViewById<TextView>(R.id.phone_chooser_activity__listview_item__friendNameTextView)
        val phoneView = rootView.findViewById<TextView>(R.id.phone_chooser_activity__listview_item__phoneTextView)
    }

    /**
     * Called before the list loads as well, when items is empty, so the search action stays hidden
     * until there is something to search; the title shows a count once anything is selected.
     */
    fun updateTitle() {
        searchMenuItem?.isVisible = items.isNotEmpty()
        supportActionBar!!.title = when {
            selectedPhones.isEmpty() -> getString(R.string.activity_phone_chooser__actionbar_title)
            else -> getString(R.string.activity_phone_chooser__actionbar_title_x_friends, selectedPhones.size)
        }
    }

    companion object {
        /**
         * Obtained once per process from BaseAsyncLoader, so this activity's loader does not share
         * an id with other loaders.
         */
        private val LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        /**
         * Reads the extra written by finishWithResult and returns null when the result carries no
         * such array.
         */
        fun getChosenPhones(data: Intent): Array<String?>? = data.getStringArrayExtra("RESULT_CHOSEN_PHONES")
    }

}
