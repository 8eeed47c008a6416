/*
 * Lays out a row of tappable action items inside a ConstraintLayout. Every item is inflated from
 * the same item layout and gets its title, icon and click handler from its item type. Callers pass
 * a list of Item values to setItems. setItems clears the row and gives each position a view id
 * that is reused across calls. It then chains each child start-to-end with its neighbours, so the
 * items spread side by side across the parent. In the layout editor the init block fills the row
 * with sample items so the preview is not empty.
 */
package com.dormezo.activities.after_call.fragments.standard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormezo.syncmeapp.R
import app.util.dpToPx
import f7.setPaddingAll
import f7.setTextAndVisibility
import t6.ActionItemBinding

class ActionsView : ConstraintLayout {

    /**
     * Maps a row position to the view id used by the item at that position. An id is created once
     * per position, so later setItems calls put the same id on the view at that index.
     */
    private val itemPosToItemId = HashMap<Int, Int>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        if (isInEditMode) {
            // Sample items for the layout preview
            setItems(listOf(
                    Item(ItemType.Call, Runnable { }),
                    Item(ItemType.Assistant(true), Runnable { }),
                    Item(ItemType.Reminder, Runnable { }),
                    Item(ItemType.UpgradeToPro, Runnable { })
            ))
        }
    }

    sealed class ItemType {
        class Assistant(val isMissedCallAssistantEnabled: Boolean) : ItemType()
        data object Call : ItemType()
        data object ProUser : ItemType()
        data object UpgradeToPro : ItemType()
        data object Reminder : ItemType()
        data object ContactInfo : ItemType()
    }


    /**
     * Pairs what an item shows with the action it runs. The Runnable is called from the item
     * view's click listener, so it runs each time the user taps that item.
     */
    class Item(val itemType: ItemType, val clickRunnable: Runnable)


    /**
     * Removes all current children and adds one view per item in list order. An empty list leaves
     * the row with no children.
     */
    fun setItems(items: List<Item>) {
        removeAllViews()

        //get or generate ids for items
        val idsList = IntArray(items.size) { position -> itemPosToItemId.getOrPut(position) { View.generateViewId() } }

        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { index, item ->
            val binding = ActionItemBinding.inflate(inflater, this, false)
            binding.root.id = idsList[index]

            binding.root.setOnClickListener { item.clickRunnable.run() }

            when (item.itemType) {
                ItemType.Call -> {
                    binding.actionTitleTextView.setText(R.string.com_dormezo_notification_remind_me__action_call)
                    binding.actionImageView.setImageResource(R.drawable.ic_phone_24_px)
                }
                ItemType.ProUser -> {
                    binding.actionTitleTextView.setText(R.string.pro)
                    // The colour is a full-alpha ARGB Long literal. toInt keeps its bit pattern as
                    // the negative Int that setTextColor takes.
                    binding.actionTitleTextView.setTextColor(0xffffc107.toInt())
                    binding.actionImageView.setImageResource(R.drawable.upgrade_icon)

                    // For this type only, the icon is forced to a 24dp square with no padding.
                    // This replaces the size and padding that come from the inflated layout.
                    val sizePx = context.dpToPx(24f).toInt()
                    binding.actionImageView.layoutParams = binding.actionImageView.layoutParams.apply {
                        width = sizePx
                        height = sizePx
                    }

                    binding.actionImageView.setPaddingAll(0)
                }
                ItemType.UpgradeToPro -> {
                    binding.actionTitleTextView.setText(R.string.upgrade)
                    binding.actionImageView.setImageResource(R.drawable.crown)
                }
                is ItemType.Assistant -> {
                    binding.actionTitleTextView.setText(R.string.activity_after_call__turn_on_missed_call_assistant_action_item)
                    binding.actionImageView.setImageResource(R.drawable.after_call_assistant_icon)

                    // The subtitle is only changed when the assistant is on. When it is off, the
                    // subtitle view keeps its state from the inflated layout.
                    if (item.itemType.isMissedCallAssistantEnabled) {
                        binding.actionSubtitleTextView.setTextAndVisibility(R.string.activity_after_call__action_view__turned_on_indication)
                    }
                }
                ItemType.Reminder -> {
                    binding.actionTitleTextView.setText(R.string.remind_me)
                    binding.actionImageView.setImageResource(R.drawable.set_alarm)
                }
                ItemType.ContactInfo -> {
                    binding.actionTitleTextView.setText(R.string.com_dormezo_after_call_activity_contact_details_action)
                    binding.actionImageView.setImageResource(R.drawable.user_profile)
                }
            }

            // Each child is pinned to the top of the parent through a vertical bias of 0 and
            // linked to its neighbours horizontally. Example with items A, B, C: A runs from the
            // parent start to B's start, B sits between A's end and C's start, and C runs from B's
            // end to the parent end.
            val layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topToTop = LayoutParams.PARENT_ID
                verticalBias = 0f
                bottomToBottom = LayoutParams.PARENT_ID

                val isFirst = index == 0
                val isLast = index == items.size - 1

                if (isFirst) {
                    startToStart = LayoutParams.PARENT_ID

                    // A single item is attached to both parent edges. Reading idsList[index + 1]
                    // here would be out of range.
                    if (items.size == 1) {
                        endToEnd = LayoutParams.PARENT_ID
                    } else {
                        endToStart = idsList[index + 1]
                    }
                } else if (isLast) {
                    endToEnd = LayoutParams.PARENT_ID
                    startToEnd = idsList[index - 1]
                } else {
                    endToStart = idsList[index + 1]
                    startToEnd = idsList[index - 1]
                }
            }

            addView(binding.root, layoutParams)
        }
    }
}
