/*
 * Runs a contact search screen that requires the CONTACTS permission group. Each edit in the
 * search field is sent to ContactsSearchViewModel, and its LiveData state picks which child the
 * view switcher shows: the empty-query view, the results list or the no-results view. The observer
 * copies result items into `items`, which supply the adapter's item count and stable ids, while
 * the adapter's getItem reads the ViewModel's current Results directly. When consecutive rows
 * belong to the same contact, only the first shows the title and photo; avatars load through an
 * executor that the activity owns and cancels in onDestroy. Tapping a row opens
 * ContactDetailsActivity with that contact and the row's cached bitmap.
 */
package com.dormezo.activities.contacts_search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.listing.util.setContentView
import app.collections.collectionSize
import com.dormezo.activities.contact_details.ContactDetailsLauncher
import app.ui.binding.ActivityContactsSearchBinding
import app.ui.binding.SearchListItemBinding
import app.display.displayChildView
import app.util.StatusBarUtils
import app.util.setDrawablesRelativeRes
import app.util.showKeyboard
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.activities.contacts_search.ContactsSearchViewModel.SearchItem
import com.dormezo.activities.contacts_search.ContactsSearchViewModel.SearchState.EmptyQuery
import com.dormezo.activities.contacts_search.ContactsSearchViewModel.SearchState.NoResults
import com.dormezo.activities.contacts_search.ContactsSearchViewModel.SearchState.Results
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import permissions.PermissionGroup
import java.util.EnumSet

class ContactsSearchActivity : TrackableBaseActionBarActivity(R.layout.activity_contacts_search) {

    companion object {}

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? = EnumSet.of(PermissionGroup.CONTACTS)

    @UiThread
    override fun onCreateWithAllPermissionsGiven(intentOrSavedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(intentOrSavedInstanceState)

        // Reading `binding` here runs its lazy inflation, so the toolbar, list and switcher views
        // exist before any later step touches them.
        setContentView(binding)

        // Must be assigned before the list lays out, because onCreateViewHolder inflates rows with
        // this inflater.
        inflater = LayoutInflater.from(this)
        viewModel = ViewModelProvider(this)[ContactsSearchViewModel::class.java]

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Read before the adapter is attached, since every avatar load passes this pixel size.
        avatarSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        binding.recyclerView.adapter = adapter

        // Every state swaps `items` and then calls notifyDataSetChanged, because there is no
        // diffing; a full rebind also keeps the stable ids in step with the new list.
        viewModel.liveData.observe(this) {
            when (it) {
                EmptyQuery -> {
                    // Clearing `items` makes getItemCount take the empty or null branch of
                    // collectionSize, so no rows are bound while a placeholder view is shown.
                    items = null
                    binding.viewSwitcher.displayChildView(binding.emptyQueryView)
                }
                is Results -> {
                    items = it.items
                    binding.viewSwitcher.displayChildView(binding.recyclerView)
                }
                is NoResults -> {
                    items = null
                    binding.viewSwitcher.displayChildView(binding.empty)
                }
            }
            adapter.notifyDataSetChanged()
        }

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every change to the text queries again, including changes made in code.
            override fun afterTextChanged(s: Editable?) = viewModel.performQuery(s.toString())
        })

        // The query falls back to an empty string when there is no bundle or it has no
        // SAVED_STATE__QUERY key.
        val query = intentOrSavedInstanceState?.getString("SAVED_STATE__QUERY", "") ?: ""

        // This comes after the observer is registered, so the first state the ViewModel posts for
        // this query already updates the UI.
        viewModel.observe(lifecycle, query)

        // The keyboard opens only on a fresh start, not when the screen is rebuilt with a bundle.
        if (intentOrSavedInstanceState == null) {
            binding.searchEditText.showKeyboard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending avatar loads queued by the adapter once the screen is gone.
        executor.cancelAll(true)
    }

    private lateinit var inflater: LayoutInflater
    private var avatarSize = 0
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityContactsSearchBinding.inflate(layoutInflater) }
    private val adapter = ContactsAdapter()
    private val executor = AsyncTaskManager(1, 3, 60)
    lateinit var viewModel: ContactsSearchViewModel
    /**
     * Null unless the last state was Results; getItemCount and getItemId read it.
     */
    private var items: ArrayList<SearchItem>? = null

    private fun onItemClick(adapter: ContactsAdapter, holder: ContactsAdapter.ContactViewHolder, activity: ContactsSearchActivity, v: View) {
        // During layout changes bindingAdapterPosition can be -1; getItem then returns null
        // through getOrNull, and the tap is ignored.
        val item = adapter.getItem(holder.bindingAdapterPosition) ?: return

        val intent = Intent(activity, ContactDetailsActivity::class.java).apply {
            putExtra("extra_contact_details_object", item.deviceContact)
        }

        // Hands the row's cached bitmap to the details screen so it has the photo already loaded
        // for this row.
        ContactDetailsActivity.prepareIntent(intent, item.deviceContact, holder.cachedBitmap, ContactDetailsLauncher::class.java)

        activity.startActivity(intent)

    }

    private inner class ContactsAdapter : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

        init {
            // Stable ids rely on getItemId returning the SearchItem id at each position.
            setHasStableIds(true)
        }

        private val contactImagesManager = ContactImagesManager.INSTANCE
        private val circularImageLoader = CircularImageLoader()

        fun getItem(pos: Int): SearchItem? {
            val state = viewModel.liveData.value as? Results
            return state?.items?.getOrNull(pos)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val item = getItem(position) ?: return
            // At position 0 this looks up -1, which returns null. For example, if rows 3 and 4
            // share a contactKey, row 4 hides the title and photo and shows only its subtitle.
            val previousItem = getItem(position - 1)

            // consecutive rows of the same contact show the title and photo only once
            val theSameContact = previousItem?.deviceContact?.contactKey == item.deviceContact.contactKey

            val drawable = if (item.deviceContact.isStarred) R.drawable.favourite_icon else 0

            if (theSameContact) {
                holder.binding.titleTextView.visibility = View.GONE
                // Recycled views may still carry the star icon from an earlier row, so it is
                // removed here.
                holder.binding.titleTextView.setDrawablesRelativeRes(rightOrEnd = 0)
                holder.binding.socialNetworkIndicator.visibility = View.GONE
                // Cancels any avatar load still running for this recycled holder so a photo from
                // an earlier row can't appear. INVISIBLE keeps the avatar's space so the text
                // stays aligned.
                holder.updateTask?.cancel(true)
                holder.circularContactView.visibility = View.INVISIBLE
            } else {
                holder.binding.titleTextView.visibility = View.VISIBLE
                holder.binding.titleTextView.text = item.formattedTitle
                holder.binding.titleTextView.setDrawablesRelativeRes(rightOrEnd = drawable)
                // Shown only when the contact's metadata header has a non-empty matches list.
                holder.binding.socialNetworkIndicator.visibility = if (!item.deviceContact.metadata?.header?.matches.isNullOrEmpty()) View.VISIBLE else View.GONE
                holder.circularContactView.visibility = View.VISIBLE
                circularImageLoader.load(
                        contactImagesManager = contactImagesManager,
                        asyncTaskManager = executor,
                        phoneNumber = item.deviceContact.contactPhoneNumber,
                        contactKey = item.deviceContact.contactKey,
                        thumbnailPath = null,
                        contactName = item.deviceContact.displayName,
                        size = avatarSize,
                        holder = holder
                )
            }

            // The subtitle is set for every row, grouped or not.
            holder.binding.phoneTextView.text = item.formattedSubtitle
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val binding = SearchListItemBinding.inflate(inflater, parent, false)
            // One listener is set per holder, and it resolves the position only at click time, so
            // rows that have moved still open the right item.
            return ContactViewHolder(binding.root, binding.photoImageView, binding).also { holder ->
                binding.root.setOnClickListener { onItemClick(adapter = this, holder = holder, activity = this@ContactsSearchActivity, v = it) }
            }
        }

        override fun getItemCount() = items.collectionSize()

        /**
         * Only called for positions below getItemCount, which is zero while `items` is null.
         */
        override fun getItemId(position: Int) = items!![position].id

        /**
         * Extends CircularViewHolder so CircularImageLoader can draw into circularContactView and
         * keep the holder's updateTask and cachedBitmap.
         */
        inner class ContactViewHolder(itemView: View, circularContactView: CircularContactView, val binding: SearchListItemBinding) : CircularImageLoader.CircularViewHolder(itemView, circularContactView) {
        }
    }
}
