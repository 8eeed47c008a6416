/*
 * Shows a sorted contact list in a RecyclerView, or an empty layout when there is nothing to show.
 * setData has to run before the view is created, because onViewCreated reads itemsList to build
 * the adapter. Subclasses decide what a click does and whether initials stand in for missing
 * photos. onDestroyView stops the adapter's pending image loads.
 */
package com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.display.displayChildView
import app.ui.binding.RecyclerSwitcherBinding
import app.util.StringUtils2
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.syncmeapp.R

@SuppressLint("UseRequireInsteadOfGet")
abstract class BaseMatchListFragment : Fragment(R.layout.fragment_match_list) {

    /**
     * Set only in onViewCreated, and onDestroyView relies on that having run first.
     */
    private lateinit var adapter: BaseMatchListAdapter

    private var itemsList: ArrayList<ContactExtraData>? = null

    open fun getUseInitialWhenNoImageFound() = true

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.cancelAllTasks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = RecyclerSwitcherBinding.bind(view)

        adapter = BaseMatchListAdapter(
                activity!!,
                getUseInitialWhenNoImageFound(),
                binding.recyclerView,
                itemsList
        ) { item -> onItemClick(item) }
        binding.recyclerView.adapter = adapter

        // A null or empty list shows emptyLayout instead of the RecyclerView.
        binding.viewSwitcher.displayChildView(
                if (itemsList.isNullOrEmpty()) binding.emptyLayout else binding.recyclerView)
    }

    fun setData(itemsList: ArrayList<ContactExtraData>?): Fragment {
        // Sorts the caller's own list in place by display name with StringUtils2.compareNullSafe.
        // This keeps names with the same first letter next to each other, which the adapter's
        // sticky headers group by.
        itemsList?.sortWith { lhs: ContactExtraData, rhs: ContactExtraData -> StringUtils2.compareNullSafe(lhs.contactEntity.contact.displayName, rhs.contactEntity.contact.displayName, true) }
        this.itemsList = itemsList
        return this
    }

    abstract fun onItemClick(item: ContactExtraData)
}
