/*
 * Keeps at most one suggestion checked in a group of suggestion views, like radio buttons that can
 * also be cleared, and reports each change to a listener. Views join through addViewToGroup, which
 * also sends their taps back to onCheckBoxPressed. A MECARD item becomes the active item whenever
 * the checked one is deselected. removeActiveItem and setActive change the selection from outside,
 * and removeTasks cancels image loading for every member.
 */
package com.dormezo.activities.sync.fragment.fragment_single_contact_matcher

import androidx.annotation.UiThread

class NetworkSuggestionsGroupController(private val suggestionsGroupListener: SuggestionsGroupListener) {
    val itemsInGroup = ArrayList<DormeZoSocialNetworkSuggestionView>()
    /**
     * A null value means nothing is selected. Only this controller writes it.
     */
    var activeItem: DormeZoSocialNetworkSuggestionView? = null
        private set

    interface SuggestionsGroupListener {
        fun onNewActiveSuggestion(activeItem: DormeZoSocialNetworkSuggestionView?)

        fun onActiveItemRemoved(activeItem: DormeZoSocialNetworkSuggestionView)

        fun onSetActiveSuggestion(activeItem: DormeZoSocialNetworkSuggestionView)
    }

    @UiThread
    fun addViewToGroup(suggestionView: DormeZoSocialNetworkSuggestionView) {
        suggestionView.groupController = this
        itemsInGroup.add(suggestionView)
    }

    @UiThread
    fun onCheckBoxPressed(suggestionView: DormeZoSocialNetworkSuggestionView) {
        //adding an item
        if (activeItem == null) {
            // The first press selects the tapped item and reports it as new.
            activeItem = suggestionView

            activeItem?.setChecked(true)

            suggestionsGroupListener.onNewActiveSuggestion(activeItem)

            return
        }

        //pressing on an active item to deselect it
        if (activeItem == suggestionView) {
            activeItem?.setChecked(false)

            suggestionsGroupListener.onActiveItemRemoved(activeItem!!)

            // After a deselect, the first MECARD item becomes active without setChecked, because
            // its checkbox is hidden. The listener gets onActiveItemRemoved and then
            // onNewActiveSuggestion.
            for (item in itemsInGroup) {
                if (item.isMeCardNetworkType) {
                    activeItem = item
                    suggestionsGroupListener.onNewActiveSuggestion(activeItem)
                    return
                }
            }

            activeItem = null

            suggestionsGroupListener.onNewActiveSuggestion(null)
        } else {

            // When the selection switches, the old item is unchecked and reported as removed
            // before the new one is set. For example, with A active and B tapped, the calls run:
            // uncheck A, onActiveItemRemoved(A), check B, onNewActiveSuggestion(B).
            activeItem?.setChecked(false)
            suggestionsGroupListener.onActiveItemRemoved(activeItem!!)

            activeItem = suggestionView
            activeItem?.setChecked(true)
            suggestionsGroupListener.onNewActiveSuggestion(activeItem)
        }
    }

    @UiThread
    fun removeActiveItem() {
        val activeItem = this.activeItem
        // Does nothing when nothing is selected or when a MECARD item is already active.
        if (activeItem != null && !activeItem.isMeCardNetworkType) {
            if (itemsInGroup.size > 1) {
                for (item in itemsInGroup) {
                    if (item.isMeCardNetworkType) {
                        // Pressing the MECARD item goes through the switch branch, so the current
                        // item is unchecked and reported removed, and MECARD becomes active.
                        onCheckBoxPressed(item)
                        return
                    }
                }
            }

            // With no MECARD item, or with only one item, this deselects the active item and
            // leaves the selection null.
            onCheckBoxPressed(activeItem)
        }
    }

    @UiThread
    fun setActive(suggestionView: DormeZoSocialNetworkSuggestionView) {
        if (!itemsInGroup.contains(suggestionView)) {
            throw IllegalArgumentException("Provided view is not managed by this controller")
        }

        // Unlike onCheckBoxPressed, this neither unchecks the previous item nor calls
        // onActiveItemRemoved. It reports only through onSetActiveSuggestion.
        activeItem = suggestionView
        activeItem?.setChecked(true)
        suggestionsGroupListener.onSetActiveSuggestion(activeItem!!)
    }

    @UiThread
    fun removeTasks() {
        for (item in itemsInGroup) {
            item.cancelLoadingTasks()
        }
    }
}
