/*
 * A row of tappable action buttons, built from a list of items. setItems clears the children, then
 * inflates one vertical action view per item. Each view gets a title and icon chosen by the item
 * type and, when the item has a number, a badge. The views are chained side by side through
 * constraints that point at each neighbour's view id. Those ids are kept per index in a map that
 * survives repeated calls. In the layout editor, every constructor fills the row with three sample
 * items.
 */
package com.dormezo.activities.missed_call_reminder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import app.ui.binding.ActionViewVerticalBinding
import app.util.attachBadgeToView
import app.util.dpToPx
import app.util.resolveColor
import app.util.setImageTint
import com.google.android.material.badge.BadgeDrawable
import com.dormezo.syncmeapp.R

class ActionsView : ConstraintLayout {

    /**
     * A null badgeNumber means no badge is drawn. clickRunnable runs when the whole item view is
     * tapped.
     */
    class ActionItem(val itemType: ItemType, val badgeNumber: Int? = null, val clickRunnable: Runnable)

    /**
     * Because the class is sealed, the when in setItems must handle all four cases without an else
     * branch.
     */
    sealed class ItemType {
        data object CallLog : ItemType()
        data object Reminder : ItemType()
        data object UpgradeToPro : ItemType()
        data object ProUser : ItemType()
    }

    /**
     * Maps item index to a generated view id. Entries are added but never removed, so setting 3
     * items and then 2 still reuses the ids of indices 0 and 1.
     */
    private val itemIds = HashMap<Int, Int>()

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor(context: Context) : super(context) {
        // The sample items exist only for the editor preview, and their click actions do nothing.
        if (isInEditMode) {
            setItems(listOf(ActionItem(ItemType.CallLog, 2) {}, ActionItem(ItemType.Reminder) {}, ActionItem(ItemType.UpgradeToPro) {}))
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            setItems(listOf(ActionItem(ItemType.CallLog, 2) {}, ActionItem(ItemType.Reminder) {}, ActionItem(ItemType.UpgradeToPro) {}))
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            setItems(listOf(ActionItem(ItemType.CallLog, 2) {}, ActionItem(ItemType.Reminder) {}, ActionItem(ItemType.UpgradeToPro) {}))
        }
    }

    fun setItems(items: List<ActionItem>) {
        // Old views are discarded on every call, and the whole row is rebuilt from scratch.
        removeAllViews()
        val itemsCount = items.size

        // view ids are kept per index, so re-setting the items reuses them
        val itemsIds = IntArray(itemsCount) { i ->
            itemIds.getOrPut(i) { View.generateViewId() }
        }

        // Resolved once, outside the loop, and shared by every badge.
        val badgeBackgroundColor = context.resolveColor(R.color.spamColor)

        val layoutInflater = LayoutInflater.from(context);
        items.forEachIndexed { i, actionItem ->
            val binding = ActionViewVerticalBinding.inflate(layoutInflater, this, false)

            // badge
            actionItem.badgeNumber?.let {
                val badgeDrawable = BadgeDrawable.createFromResource(context, 0)
                    .apply {
                        // The badge shows the item's number, for example 2 shows "2", in the
                        // top-end corner.
                        number = actionItem.badgeNumber
                        badgeGravity = BadgeDrawable.TOP_END
                        backgroundColor = badgeBackgroundColor
                    }

                // Anchors the badge to the icon, drawn inside the icon's container.
                badgeDrawable.attachBadgeToView(binding.actionImageView, binding.iconAndBadgeContainer)
            }


            // The id must be set before the constraints below, because neighbours refer to each
            // other by these ids. A view can name the id of a neighbour that is added later in the
            // loop.
            binding.root.id = itemsIds[i]
            binding.root.setOnClickListener { actionItem.clickRunnable.run() }

            // title & icon
            when (val itemType = actionItem.itemType) {
                ItemType.CallLog -> {
                    binding.actionTitleTextView.setText(R.string.activity_missed_calls_reminder__action__call_log)
                    binding.actionImageView.setImageResource(R.drawable.call_log)
                }

                ItemType.ProUser -> {
                    binding.actionTitleTextView.setText(R.string.pro)
                    // The hex literal is too large for Int, so it is a Long. toInt keeps the ARGB
                    // bits as a colour int.
                    binding.actionTitleTextView.setTextColor(0xffffc107.toInt())
                    binding.actionImageView.setImageResource(R.drawable.upgrade_icon)

                    // Only the ProUser icon is forced to a 24dp square.
                    val sizePx = context.dpToPx(24f).toInt()
                    binding.actionImageView.updateLayoutParams {
                        width = sizePx
                        height = sizePx
                    }

                    binding.actionImageView.setImageTint(0)
                }

                ItemType.UpgradeToPro -> {
                    binding.actionTitleTextView.setText(R.string.upgrade)
                    binding.actionImageView.setImageResource(R.drawable.crown)
                }

                ItemType.Reminder -> {
                    binding.actionTitleTextView.setText(R.string.remind_me)
                    binding.actionImageView.setImageResource(R.drawable.set_alarm)
                }
            }

            // layout params
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Top and bottom are both bound to the parent and verticalBias is 0, so each item
                // sits at the top of the row.
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                verticalBias = 0f
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }

            // Links each item to its neighbours. With 3 items: item 0 runs from the parent start
            // to id1, item 1 runs from id0 to id2, and item 2 runs from id1 to the parent end.
            // With 1 item, i is 0, so the first branch binds both sides to the parent. With 2
            // items, index 1 matches itemsCount - 1.
            when (i) {
                0 -> { // first
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID

                    if (itemsCount == 1) { // only view
                        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    } else { // not only view - align to next view
                        layoutParams.endToStart = itemsIds[i + 1]
                    }
                }

                itemsCount - 1 -> { // last
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.startToEnd = itemsIds[i - 1]
                }

                else -> {
                    layoutParams.endToStart = itemsIds[i + 1]
                    layoutParams.startToEnd = itemsIds[i - 1]
                }
            }

            // The view was inflated with attachToRoot false, so it is added here with the
            // constraint params built above.
            addView(binding.root, layoutParams)
        }
    }
}
