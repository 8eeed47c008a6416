/*
 * Drives long touch and drag on the favorites grid through ItemTouchHelper, keeping one state
 * value per gesture. When the long press starts a drag, onSelectedChanged marks a long touch and
 * asks the fragment to show the item's menu. The first accepted onMove switches to DRAG and
 * dismisses that menu. Moves swap entries in place inside fragment.adapter.items. clearView saves
 * that list's order through the fragment's view model only if the gesture became a drag, then
 * resets to IDLE.
 */
package com.dormezo.activities.main_activity.fragment_favorites

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.utils.images.CircularImageLoader
import java.util.Collections

/**
 * Long touch on a favorite opens its context menu; dragging it instead reorders the grid, and the
 * new order is saved when the drag ends. The header never moves.
 */
class FavoritesItemTouchHelperCallback(private val fragment: FavoritesFragment) : ItemTouchHelper.Callback() {
    /**
     * Cycles IDLE, then LONG_TOUCH_OR_SOMETHING_ELSE when a drag is selected, then DRAG on the
     * first move, then back to IDLE in clearView.
     */
    private var state = FavoritesFragment.ItemActionState.IDLE

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Zero flags disable both drag and swipe, so headers and any other non-normal items cannot
        // be picked up.
        if (viewHolder.itemViewType != FavoritesFragmentViewModel.ITEM_TYPE_NORMAL_ITEM) return 0
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing non-normal targets keeps normal items from being dropped onto the header's
        // position.
        if (target.itemViewType != FavoritesFragmentViewModel.ITEM_TYPE_NORMAL_ITEM) return false
        val items = fragment.adapter.items ?: return false
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A position is -1 while its holder is being removed. That case, and positions past the
        // list's end, reject the move without touching the list.
        if (from < 0 || to < 0 || from >= items.size || to >= items.size) return false
        if (state != FavoritesFragment.ItemActionState.DRAG) {
            // moving turns the long touch into a drag, so its menu goes away
            state = FavoritesFragment.ItemActionState.DRAG
            fragment.gridItemPopupWindow?.dismiss()
        }
        // The two entries trade places in the adapter's own list; notifyItemMoved animates the
        // change without rebinding.
        Collections.swap(items, from, to)
        fragment.adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // With long-press drag enabled, a long press is reported as ACTION_STATE_DRAG, and only
        // CircularViewHolder rows open the menu.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder is CircularImageLoader.CircularViewHolder) {
            state = FavoritesFragment.ItemActionState.LONG_TOUCH_OR_SOMETHING_ELSE
            fragment.onItemLongTouch(viewHolder)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A long touch that never moved saves nothing; only a real drag persists the new order.
        if (state == FavoritesFragment.ItemActionState.DRAG) {
            fragment.adapter.items?.let { fragment.viewModel.saveItemsOrder(it) }
        }
        state = FavoritesFragment.ItemActionState.IDLE
    }
}
