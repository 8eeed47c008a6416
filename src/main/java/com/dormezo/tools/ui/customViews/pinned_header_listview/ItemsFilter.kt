/*
 * Base Filterable that holds an optional filtered copy of a subclass-supplied list, and serves
 * count and getItem from that copy when present, else from the original. Filtering builds the copy
 * from the items that pass isItemPassesFiltering. Publishing stores the copy and calls
 * notifyDataSetChanged only when the visible list may differ. lastConstraint and isDirty carry
 * state between publishes: forcePerformFilter marks the filter dirty and forgetAboutLastConstraint
 * clears the remembered constraint, and either one makes the next publish notify.
 */
package com.dormezo.tools.ui.customViews.pinned_header_listview

import android.widget.Filter
import android.widget.Filterable
import app.collections.collectionSize

abstract class ItemsFilter<T> : Filterable {
    private var lastConstraint: CharSequence? = null
    private var isDirty: Boolean = false

    var filterListCopy: ArrayList<T>? = null
        private set

    abstract val originalList: ArrayList<T>?

    val count: Int
        get() = filterListCopy?.size ?: originalList.collectionSize()

    override fun getFilter(): Filter = filter

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults? {
            if (constraint != null && constraint.isNotEmpty()) {
                val filteredList = ArrayList<T>()
                val results = FilterResults()

                originalList?.let { originalList ->
                    originalList.forEach { item ->
                        if (isItemPassesFiltering(item, constraint))
                            filteredList.add(item)
                    }
                }

                results.values = filteredList
                results.count = filteredList.size

                return results
            }

            // A null or empty constraint yields null results, which publishResults turns into
            // clearing the filtered copy.
            return null
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filterListCopy = if (results == null) null else results.values as ArrayList<T>
            val filterListCopyHasChanged: Boolean =
                if (!isDirty && lastConstraint != null) {
                    if (constraint != lastConstraint) {
                        (lastConstraint?.let { it.isNotEmpty() } ?: false) || (constraint != null && constraint.isNotEmpty())
                    } else {
                        false
                    }
                } else {
                    true
                }

            lastConstraint = constraint
            if (filterListCopyHasChanged) {
                isDirty = false
                notifyDataSetChanged()
            }
        }
    }

    fun forcePerformFilter(query: CharSequence?) {
        isDirty = true
        filter.filter(query)
    }

    abstract fun notifyDataSetChanged()

    abstract fun isItemPassesFiltering(item: T, constraint: CharSequence): Boolean

    fun isFiltered(): Boolean {
        return filterListCopy != null
    }

    fun getItem(position: Int): T? {
        // Negative or out-of-range positions return null rather than throwing.
        if (position < 0)
            return null

        val filterListCopy = filterListCopy
        return if (filterListCopy != null) filterListCopy.getOrNull(position) else originalList?.getOrNull(position)
    }

    fun forgetAboutLastConstraint() {
        lastConstraint = null
    }
}
