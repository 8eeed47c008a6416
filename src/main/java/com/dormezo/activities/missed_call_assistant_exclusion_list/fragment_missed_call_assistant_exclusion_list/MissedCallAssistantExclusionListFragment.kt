/*
 * Shows the missed call assistant's excluded contacts and phone numbers, taken from a
 * ChooseCountryViewModel shared across the host activity. The fragment observes the view model's
 * liveData, and each Ready, Empty or Loading state sets the visible child of a view switcher,
 * shows or hides the "include all" menu item, and replaces the fragment's items list. An inline
 * RecyclerView adapter reads that list directly. Tapping a row opens a popup that calls
 * includePhones or excludePhones on the view model, and a long press dials the row's number.
 * Contact images load through taskManager, which onDestroy cancels.
 */
package com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_exclusion_list

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.display.displayChildByIdAnimated
import app.listing.util.viewBinding
import app.phone.dial
import app.util.popBackStackOrFinish
import app.util.setClickCallback
import app.util.setTextOrHide
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.FragmentMissedCallAssistantExclusionListBinding
import app.ui.binding.MissedCallExclusionItemBinding
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.CircularImageLoader.CircularViewHolder
import com.dormezo.utils.images.ContactImagesManager

class MissedCallAssistantExclusionListFragment : Fragment(R.layout.fragment_missed_call_assistant_exclusion_list) {

    private val binding: FragmentMissedCallAssistantExclusionListBinding by viewBinding(FragmentMissedCallAssistantExclusionListBinding::bind)
    /**
     * The adapter's image loads queue their work here, so it lives as long as the fragment and
     * outlasts any single view.
     */
    private val taskManager = AsyncTaskManager(1, 1, 60)
    private lateinit var viewModel: ChooseCountryViewModel
    /**
     * The adapter reads this list directly. The observer replaces the whole list, or sets it to
     * null, before every notifyDataSetChanged, so the adapter never sees a list that is being
     * changed in place.
     */
    var items: ArrayList<ChooseCountryViewModel.ExclusionItem>? = null

    /**
     * Queued image work is cancelled only when the fragment itself is destroyed, not when its view
     * is destroyed on back stack navigation.
     */
    override fun onDestroy() {
        super.onDestroy()
        taskManager.cancelAll(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event is logged only on first creation, so a restore from saved state does not count
        // it twice.
        if (savedInstanceState == null) {
            AnalyticsService.trackMissedCallAssistantEvent(
                AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT_SHOWN
            )
        }

        // Scoping to the activity shares one view model instance with other fragments in the same
        // activity, such as the add-excluded-contact destination. init receives the fragment's
        // lifecycle each time a view is created.
        viewModel = ViewModelProvider(activity!!).get(ChooseCountryViewModel::class.java).also {
            it.init(lifecycle)
        }

        binding.toolbar.setNavigationOnClickListener { popBackStackOrFinish() }

        // The item does something only while the state is Ready. In that case every currently
        // excluded phone is passed to includePhones, and in any other state the click is ignored.
        val unexcludeAll = binding.toolbar.menu.add(R.string.fragment_missed_call_assistant_exclusion_list__action_item_include_all)
            .setClickCallback {
                (viewModel.liveData.value as? ChooseCountryViewModel.ViewState.Ready)?.excludedPhones()?.let {
                    AnalyticsService.trackMissedCallAssistantEvent(
                        AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT__SELECTED_TO_INCLUDE_ALL_EXCLUDED_PHONES
                    )
                    viewModel.includePhones(it)
                }
            }.apply {
                // The item starts hidden and the progress bar is shown until the first Ready state
                // arrives.
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                binding.viewSwitcher.displayChildByIdAnimated(R.id.progressBar)
                isVisible = false
            }


        val liveData = viewModel.liveData
        // Tying the observer to viewLifecycleOwner stops updates once the view is gone. LiveData
        // also delivers its current value right away, so a recreated view gets the latest state.
        liveData.observe(viewLifecycleOwner) {
            when (it) {
                is ChooseCountryViewModel.ViewState.Ready -> {
                    unexcludeAll.isVisible = true
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)
                    // There is no diffing, so the list is swapped and the whole adapter is
                    // refreshed.
                    items = it.exclusionItems()
                    binding.recyclerView.adapter?.notifyDataSetChanged()
                }
                ChooseCountryViewModel.ViewState.Empty -> {
                    unexcludeAll.isVisible = false
                    // items is cleared before the refresh so the adapter shows no stale rows
                    // behind the empty view.
                    items = null
                    binding.recyclerView.adapter?.notifyDataSetChanged()
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.emptyView)
                }
                ChooseCountryViewModel.ViewState.Loading -> {
                    unexcludeAll.isVisible = false
                    items = null
                    binding.recyclerView.adapter?.notifyDataSetChanged()
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.progressBar)
                }
            }
        }

        binding.fab.setOnClickListener {
            findNavController().navigate(R.id.nav_action_goToAddNewExcludedContact)
        }

        // The adapter is an inner object that reads the fragment's items and taskManager directly,
        // so the observer drives it through notifyDataSetChanged alone.
        binding.recyclerView.adapter = object : RecyclerView.Adapter<CircularViewHolder>() {
            private val imageLoader = CircularImageLoader()
            private val contactImagesManager = ContactImagesManager.INSTANCE
            private val imageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)


            init {
                // Ids come from each item's id(), letting RecyclerView keep rows matched across
                // full refreshes.
                setHasStableIds(true)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircularViewHolder {
                val listItemBinding = MissedCallExclusionItemBinding.inflate(layoutInflater, parent, false)
                val holder = ExclusionHolder(listItemBinding.root, listItemBinding.circularContactView)

                // The listener is set once per holder, and the row's item is looked up at click
                // time. If the holder has no adapter position, bindingAdapterPosition is -1,
                // getOrNull(-1) returns null, and nothing happens.
                listItemBinding.root.setOnClickListener { view ->
                    (items?.getOrNull(holder.bindingAdapterPosition))?.let { item ->
                        PopupMenu(activity!!, view).apply {
                            menu.add(R.string.fragment_missed_call_assistant_exclusion_list__list_item__action_enable_assistant)
                                .setClickCallback {
                                    // A contact entry re-includes all of its phones. A phone entry
                                    // wraps its single phone in a set.
                                    when (item) {
                                        is ChooseCountryViewModel.ExclusionItem.ContactEntry -> viewModel.includePhones(item.contact().allPhones)
                                        is ChooseCountryViewModel.ExclusionItem.PhoneEntry -> viewModel.includePhones(hashSetOf(item.phone()))
                                    }
                                }
                            // This option appears only when the contact has some included phones.
                            // For example, with includedCount 2 it is shown, and selecting it
                            // passes every phone of the contact to excludePhones.
                            if (item is ChooseCountryViewModel.ExclusionItem.ContactEntry && item.includedCount() > 0) {
                                menu.add(R.string.fragment_missed_call_assistant_exclusion_list__list_item__action_exclude_remaining)
                                    .setClickCallback {
                                        item.contact().allPhones.let {
                                            AnalyticsService.trackMissedCallAssistantEvent(
                                                AnalyticsService.MissedCallAssistantEvent.MISSED_CALL_ASSISTANT_EXCLUSION_LIST_FRAGMENT__ADDED_REMAINING_PHONES_OF_EXCLUDED_CONTACT
                                            )
                                            viewModel.excludePhones(it)
                                        }
                                    }
                            }
                            show()
                        }
                    }
                }

                // A long press dials the row's number. A contact uses its selectedPhone, or its
                // contactPhoneNumber if there is none, and nothing is dialled when both are null.
                // The handler returns true either way, so the event is consumed.
                listItemBinding.root.setOnLongClickListener {view ->
                    (items?.getOrNull(holder.bindingAdapterPosition))?.let { item ->

                        when (item) {
                            is ChooseCountryViewModel.ExclusionItem.ContactEntry -> {
                                (item.selectedPhone() ?: item.contact().contactPhoneNumber)?.let {
                                    activity!!.dial(it)
                                }
                            }
                            is ChooseCountryViewModel.ExclusionItem.PhoneEntry -> {
                                activity!!.dial(item.title())
                            }
                        }
                    }
                    true
                }

                return holder
            }

            override fun onBindViewHolder(holder: CircularViewHolder, position: Int) {
                items?.get(position)?.let { item ->
                    val listItemBinding = MissedCallExclusionItemBinding.bind(holder.itemView)
                    listItemBinding.nameTextView.text = item.title()
                    when (item) {
                        is ChooseCountryViewModel.ExclusionItem.ContactEntry -> {
                            // When some of the contact's phones are still included, the subtitle
                            // shows that count in place of the selected phone.
                            if (item.includedCount() > 0) {
                                listItemBinding.phoneTextView.setTextOrHide(getString(R.string.fragment_missed_call_assistant_exclusion_list__list_item__has_included_phones, item.includedCount()))
                            } else {
                                listItemBinding.phoneTextView.setTextOrHide(item.selectedPhone())
                            }
                            imageLoader.load(
                                contactImagesManager,
                                taskManager,
                                item.contact().contactPhoneNumber,
                                item.contact().contactKey,
                                null,
                                item.contact().displayName,
                                imageSize,
                                holder
                            )
                        }
                        is ChooseCountryViewModel.ExclusionItem.PhoneEntry -> {
                            listItemBinding.phoneTextView.isVisible = false
                            // A bare phone entry passes no number, key or name, so the loader has
                            // no contact identity to look up an image.
                            imageLoader.load(
                                contactImagesManager,
                                taskManager,
                                null,
                                null,
                                null,
                                null,
                                imageSize,
                                holder
                            )
                        }
                    }
                }
            }

            override fun getItemCount() = items.collectionSize()

            // The list is assumed non-null here, because RecyclerView asks for ids only for
            // positions below getItemCount.
            override fun getItemId(position: Int) = items!![position].id()
        }
    }

    /**
     * Passes the item layout's root and its circular contact view to CircularViewHolder, which
     * needs both for image loading.
     */
    private class ExclusionHolder(layout: ConstraintLayout, view: CircularContactView) : CircularImageLoader.CircularViewHolder(layout, view)

}
