/*
 * Shows a contact list in which the user picks contacts whose phone numbers are passed to
 * ContactsExclusionViewModel as excluded, then saves the choice. The fragment observes the view
 * model's live state and uses it to switch the view switcher between the progress bar, the list
 * and the empty view, handing loaded items to the inner ContactsAdapter. Each selection change
 * goes through viewModel.updateExclusion, then updateMenu recomputes the toolbar items and the
 * rows are redrawn. Done calls saveExclusions and then leaves the screen. The adapter reads its
 * rows through an ItemsFilter, and the side headers are rebuilt whenever the data changes.
 */
package com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_add_excluded_contacts

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.display.displayChildByIdAnimated
import app.listing.util.SideHeaderHelper
import app.listing.util.viewBinding
import app.overlay.StickyHeaderDecorator
import app.util.setClickCallback
import app.util.setIconWithAttrTint
import app.util.setTextOrHide
import app.ui.binding.ExcludedContactsListItemBinding
import com.dormezo.syncmeapp.databinding.FragmentMissedCallAssistantAddExcludedContactsBinding
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.MissedCallAssistantEvent
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.CircularImageLoader.CircularViewHolder
import com.dormezo.utils.images.ContactImagesManager

class MissedCallAssistantAddExcludedContactsFragment : Fragment(R.layout.fragment_missed_call_assistant_add_excluded_contacts) {
    private val binding: FragmentMissedCallAssistantAddExcludedContactsBinding by viewBinding(FragmentMissedCallAssistantAddExcludedContactsBinding::bind)

    private lateinit var viewModel: ContactsExclusionViewModel

    /**
     * The adapter's image loads run on this manager, and onDestroy calls cancelAll(true) on it
     * when the fragment is destroyed.
     */
    private val asyncTaskManager = AsyncTaskManager(1, 1, 60)

    /**
     * Both menu item references stay null until onViewCreated adds the items, which is why
     * updateMenu uses ?. on them.
     */
    private var selectAllMenuItem: MenuItem? = null
    private var doneMenuItem: MenuItem? = null

    override fun onDestroy() {
        super.onDestroy()
        asyncTaskManager.cancelAll(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shown event is tracked only on a fresh creation, not when the fragment is recreated
        // from a saved state.
        if (savedInstanceState == null) {
            AnalyticsService.trackMissedCallAssistantEvent(MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT_SHOWN)
        }

        // ViewModelProvider(this) scopes the model to the fragment rather than to its view, and
        // init receives the fragment's lifecycle.
        viewModel = ViewModelProvider(this).get(ContactsExclusionViewModel::class.java)
        viewModel.init(lifecycle)

        val adapter = ContactsAdapter()
        binding.recyclerView.adapter = adapter

        binding.apply {
            toolbar.setNavigationOnClickListener { navigateBack() }

            // activity!! throws if the fragment has no host activity at this point.
            val activity = activity!!

            toolbar.menu.apply {
                add(R.string.fragment_missed_call_assistant_add_excluded_contacts__select_all_action_item)
                        .setIconWithAttrTint(activity, R.drawable.ic_select_all_24_px, androidx.appcompat.R.attr.colorPrimary)
                        .setClickCallback { onSelectAllClicked() }
                        .apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
                        .also { selectAllMenuItem = it }

                add(R.string.done)
                        .setIconWithAttrTint(activity, R.drawable.ic_v_keyboard, androidx.appcompat.R.attr.colorPrimary)
                        .setClickCallback { onDoneClicked() }
                        .apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
                        .also { doneMenuItem = it }
            }

            // The progress bar stays visible until the first state reaches the observer.
            viewSwitcher.displayChildByIdAnimated(R.id.progressBar)
        }

        // Both Empty and Loading clear the adapter. updateMenu runs after every state because
        // which menu items are visible depends on the current state.
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ContactsExclusionViewModel.ViewState.LoadedState -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)
                    adapter.setData(it.items)
                }
                ContactsExclusionViewModel.ViewState.EmptyState -> {
                    adapter.setData(null)
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.emptyView)
                }
                ContactsExclusionViewModel.ViewState.LoadingState -> {
                    adapter.setData(null)
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.progressBar)
                }

            }

            updateMenu()
        })
        // If liveData has no value yet, the state is null and updateMenu hides both items.
        updateMenu()
    }

    private fun navigateBack() {
        // popBackStack returns false when there is nothing to pop, and in that case the host
        // activity is finished instead.
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }

    /**
     * This acts only in LoadedState. It passes that state's selectedPhones to updateExclusion with
     * true, then redraws every row so each checkbox rereads isSelected.
     */
    private fun onSelectAllClicked() {
        (viewModel.liveData.value as? ContactsExclusionViewModel.ViewState.LoadedState)?.selectedPhones?.let {
            AnalyticsService.trackMissedCallAssistantEvent(MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT__SELECTED_ALL_PHONES)
            viewModel.updateExclusion(it, true)
            updateMenu()
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The exclusions are saved before navigating, using the same pop-or-finish fallback as
     * navigateBack.
     */
    private fun onDoneClicked() {
        AnalyticsService.trackMissedCallAssistantEvent(MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_ADD_EXCLUDED_CONTACTS_FRAGMENT__ADDED_PHONES_TO_EXCLUSION_LIST)
        viewModel.saveExclusions()
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }

    /**
     * Example: with contactsCount 10 and selectedPhones size 10, Select All is hidden and Done is
     * shown; with size 4, both are shown. With contactsCount 0, Done is hidden and Select All
     * shows only if selectedPhones is non-empty. Any non-loaded or null state hides both items.
     */
    private fun updateMenu() {
        val state = viewModel.liveData.value
        if (state is ContactsExclusionViewModel.ViewState.LoadedState) {
            if (viewModel.contactsCount() == 0) {
                val selectAllVisible = state.selectedPhones.isNotEmpty()
                selectAllMenuItem?.isVisible = selectAllVisible
                doneMenuItem?.isVisible = false
            } else {
                val cnt = state.selectedPhones.size
                when (cnt) {
                    viewModel.contactsCount() -> {
                        selectAllMenuItem?.isVisible = false
                        doneMenuItem?.isVisible = true
                    }
                    else -> {
                        selectAllMenuItem?.isVisible = true
                        doneMenuItem?.isVisible = true
                    }
                }
            }
        } else {
            selectAllMenuItem?.isVisible = false
            doneMenuItem?.isVisible = false
        }
    }

    /*================= INNER CLASSES ======================*/

    // ------------------- Adapter Classes ----------------------
    inner class ContactsAdapter : RecyclerView.Adapter<CircularImageLoader.CircularViewHolder>() {
        /**
         * Each recreateHeaders call passes the previous decoration into
         * SideHeaderHelper.createDecoration and stores the one it returns.
         */
        private var headerDecoration: StickyHeaderDecorator? = null
        private val imageLoader = CircularImageLoader()
        private val contactImagesManager = ContactImagesManager.INSTANCE
        /**
         * resources is read when the adapter is constructed, which happens inside onViewCreated.
         */
        private val circleSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        /**
         * setData either replaces this reference with the caller's list or clears the current list
         * in place.
         */
        private var contactItems = ArrayList<ContactsExclusionViewModel.ContactItem>(0)


        /**
         * The filter wraps contactItems as its original list. Its notifyDataSetChanged override
         * rebuilds the headers before refreshing the adapter.
         */
        private val itemsFilter: ItemsFilter<ContactsExclusionViewModel.ContactItem> = object : ItemsFilter<ContactsExclusionViewModel.ContactItem>() {

            override fun notifyDataSetChanged() {
                recreateHeaders()
                this@ContactsAdapter.notifyDataSetChanged()
            }

            override val originalList: ArrayList<ContactsExclusionViewModel.ContactItem>
                get() = contactItems

            override fun isItemPassesFiltering(item: ContactsExclusionViewModel.ContactItem, constraint: CharSequence): Boolean = throw NotImplementedError()
        }

        private fun getItem(position: Int): ContactsExclusionViewModel.ContactItem? = itemsFilter.getItem(position)

        init {
            // Stable ids come from getItemId, which returns the ids that
            // SideHeaderHelper.assignIds sets in setData.
            setHasStableIds(true)
        }

        private fun onItemClick(holder: CircularViewHolder) {
            // The position is read when the click happens, not captured at bind time, and the
            // method returns early when getItem yields null.
            val data = getItem(holder.bindingAdapterPosition) ?: return
            // This flips the selection for all of the contact's phone numbers together.
            viewModel.updateExclusion(data.phoneNumbers, !viewModel.isSelected(data.phoneNumbers))
            updateMenu()
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: CircularViewHolder, position: Int) {
            val item = getItem(position) ?: return
            ExcludedContactsListItemBinding.bind(holder.itemView).apply {
                nameTextView.text = item.displayName

                // item.data!! throws if the item carries no data.
                with(item.data!!) {
                    imageLoader.load(contactImagesManager, asyncTaskManager, contactPhoneNumber, contactKey, null, displayName, circleSize, holder)
                }

                checkBox.isChecked = viewModel.isSelected(item.phoneNumbers)
                // The description appears only for partially excluded contacts. It is set to GONE
                // otherwise because the view is recycled and may still show text from an earlier
                // row.
                if (item.isPartiallyExcluded()) {
                    descTextView.setTextOrHide(getString(R.string.fragment_missed_call_assistant_add_excluded_contacts__some_phones_are_excluded))
                } else {
                    descTextView.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircularViewHolder {
            ExcludedContactsListItemBinding.inflate(layoutInflater, parent, false).apply {
                root.apply {

                    val holder = object : CircularViewHolder(this, circularContactView) {}

                    // The click listener is attached once per view holder and looks up the
                    // holder's current row each time it fires.
                    setOnClickListener { onItemClick(holder) }

                    return holder
                }
            }
        }

        /**
         * The count is read directly from contactItems, not from the filter.
         */
        override fun getItemCount(): Int = this.contactItems.collectionSize()

        override fun getItemId(position: Int): Long {
            // getItem(position)!! throws if there is no item at that position.
            with(getItem(position)!!) {
                return id
            }
        }

        fun recreateHeaders() {
            headerDecoration = SideHeaderHelper.createDecoration(
                    this@MissedCallAssistantAddExcludedContactsFragment.binding.recyclerView,
                    this@ContactsAdapter,
                    this@MissedCallAssistantAddExcludedContactsFragment.layoutInflater,
                    headerDecoration,
                    itemsFilter
            )
        }

        fun setData(contactsListItems: ArrayList<ContactsExclusionViewModel.ContactItem>?) {
            // A null argument, as sent for the Empty and Loading states, leaves the adapter with
            // an empty list.
            if (contactsListItems == null) {
                contactItems.clear()
            } else {
                contactItems = contactsListItems
            }
            // Ids are assigned and headers rebuilt before the full refresh, so the stable ids and
            // the headers match the new items.
            SideHeaderHelper.assignIds(contactItems)

            recreateHeaders()

            this.notifyDataSetChanged()
        }
    }
}
