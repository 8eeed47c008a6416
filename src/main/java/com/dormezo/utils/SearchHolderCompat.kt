package com.dormezo.utils

import android.app.Activity
import android.view.MenuItem
import androidx.appcompat.widget.SearchView

/**
 * Holds the SearchView of a collapsible search menu item and tracks whether it is expanded.
 */
class SearchHolderCompat(private val activity: Activity) {
    var searchView: SearchView? = null
        private set

    var isCurrentlyExpanded: Boolean = false
        private set

    fun init(menuItem: MenuItem, onQueryTextListener: SearchView.OnQueryTextListener) {
        val view = menuItem.actionView as? SearchView ?: SearchView(activity).also { menuItem.actionView = it }
        view.setOnQueryTextListener(onQueryTextListener)
        searchView = view
        isCurrentlyExpanded = menuItem.isActionViewExpanded
        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                isCurrentlyExpanded = true
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                isCurrentlyExpanded = false
                return true
            }
        })
    }
}
