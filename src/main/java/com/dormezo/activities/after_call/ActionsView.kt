/*
 * Shows a row of tappable action buttons, each inflated from a vertical action layout with a
 * title, icon and optional subtitle chosen by its ItemType. setItems rebuilds the row from
 * scratch. It gives each position a view id that is remembered across calls, then links the views
 * into a horizontal chain by constraining each button to its neighbours' ids and the outer ones to
 * the parent. In the layout editor each constructor fills the row with four sample items; at
 * runtime the row stays empty until setItems is called.
 */
package com.dormezo.activities.after_call

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ActionViewVerticalBinding
import com.dormezo.syncmeapp.R
import app.util.dpToPx
import app.util.setImageTint
import app.util.setTextResOrHide

class ActionsView : ConstraintLayout {
    /**
     * Entries are added but never removed, so a given position keeps the same view id across every
     * setItems call.
     */
    private val itemPosToItemId = HashMap<Int, Int>()

    /**
     * The sample items are filled in only in the layout preview, and their click actions do
     * nothing.
     */
    constructor(context: Context) : super(context) {
        if (isInEditMode) {
            setItems(listOf(
                    Item(ItemType.Call, Runnable { }),
                    Item(ItemType.Assistant(true), Runnable {}),
                    Item(ItemType.Reminder, Runnable {}),
                    Item(ItemType.UpgradeToPro, Runnable {})
            ))
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            setItems(listOf(
                    Item(ItemType.Call, Runnable { }),
                    Item(ItemType.Assistant(true), Runnable {}),
                    Item(ItemType.Reminder, Runnable {}),
                    Item(ItemType.UpgradeToPro, Runnable {})
            ))
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            setItems(listOf(
                    Item(ItemType.Call, Runnable { }),
                    Item(ItemType.Assistant(true), Runnable {}),
                    Item(ItemType.Reminder, Runnable {}),
                    Item(ItemType.UpgradeToPro, Runnable {})
            ))
        }
    }

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        if (isInEditMode) {
            setItems(listOf(
                    Item(ItemType.Call, Runnable { }),
                    Item(ItemType.Assistant(true), Runnable {}),
                    Item(ItemType.Reminder, Runnable {}),
                    Item(ItemType.UpgradeToPro, Runnable {})
            ))
        }
    }

    fun setItems(items: List<Item>) {
        // Clearing first makes each call replace the whole row; an empty list leaves the view
        // empty.
        removeAllViews()

        // Ids for all positions are resolved before any view is inflated, because each button's
        // constraints name the next button's id before that view exists.
        val size = items.size
        val ids = IntArray(size)
        for (i in 0 until size) {
            var itemId = itemPosToItemId[i]
            if (itemId == null) {
                itemId = View.generateViewId()
                itemPosToItemId[i] = itemId
            }
            ids[i] = itemId
        }

        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { index, item ->
            val actionBinding = ActionViewVerticalBinding.inflate(inflater, this@ActionsView, false)
            actionBinding.root.id = ids[index]
            actionBinding.root.setOnClickListener { item.clickRunnable.run() }

            when (item.itemType) {
                ItemType.Call -> {
                    actionBinding.actionTitleTextView.setText(R.string.com_dormezo_notification_remind_me__action_call)
                    actionBinding.actionImageView.setImageResource(R.drawable.ic_phone_24_px)
                }
                // Unlike the other types, this branch also recolours the title, resizes the icon
                // and calls setImageTint(0).
                ItemType.ProUser -> {
                    actionBinding.actionTitleTextView.setText(R.string.pro)
                    actionBinding.actionTitleTextView.setTextColor(android.graphics.Color.argb(255, 255, 193, 7))
                    actionBinding.actionImageView.setImageResource(R.drawable.upgrade_icon)
                    // This local size hides the item count only inside this branch; the constraint
                    // code below still uses the count.
                    val size = context.dpToPx(24f).toInt()
                    actionBinding.actionImageView.layoutParams.let {
                        it.width = size
                        it.height = size
                        actionBinding.actionImageView.layoutParams = it
                    }

                    actionBinding.actionImageView.setImageTint(0)
                }

                ItemType.UpgradeToPro -> {
                    actionBinding.actionTitleTextView.setText(R.string.upgrade)
                    actionBinding.actionImageView.setImageResource(R.drawable.crown)
                }

                is ItemType.Assistant -> {
                    actionBinding.actionTitleTextView.setText(R.string.activity_after_call__turn_on_missed_call_assistant_action_item)
                    actionBinding.actionImageView.setImageResource(R.drawable.after_call_assistant_icon)
                    // The subtitle is set only when the assistant is on; otherwise it keeps the
                    // state the inflated layout gives it.
                    if(item.itemType.isMissedCallAssistantEnabled) {
                        actionBinding.actionSubtitleTextView.setTextResOrHide(R.string.activity_after_call__action_view__turned_on_indication)
                    }
                }
                ItemType.Reminder -> {
                    actionBinding.actionTitleTextView.setText(R.string.remind_me)
                    actionBinding.actionImageView.setImageResource(R.drawable.set_alarm)
                }

                ItemType.ContactInfo -> {
                    actionBinding.actionTitleTextView.setText(R.string.com_dormezo_after_call_activity_contact_details_action)
                    actionBinding.actionImageView.setImageResource(R.drawable.user_profile)
                }
            }

            // Vertically each button is tied to the parent's top and bottom with bias 0, which
            // places it at the top of the row.
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    .also {
                        it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        it.verticalBias = 0f
                        it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

                        // Example with three items and ids a, b, c: a runs from the parent's start
                        // to b's start, b from a's end to c's start, and c from b's end to the
                        // parent's end. A single item is tied to both parent edges. With two
                        // items, the second takes the last-item branch.
                        if (index == 0) {
                            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            if (size == 1)
                                it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            else
                                it.endToStart = ids[index + 1]
                        } else if (index == size - 1) {
                            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            it.startToEnd = ids[index - 1]
                        } else {
                            it.endToStart = ids[index + 1]
                            it.startToEnd = ids[index - 1]
                        }

                        addView(actionBinding.root, it)
                    }
        }
    }

    /**
     * Assistant is a class rather than a data object because it carries whether the missed-call
     * assistant is on, so setItems matches it with is.
     */
    sealed class ItemType {
        data object ContactInfo : ItemType()
        data object Call : ItemType()
        data object UpgradeToPro : ItemType()
        data object ProUser : ItemType()
        class Assistant(val isMissedCallAssistantEnabled: Boolean) : ItemType()
        data object Reminder : ItemType()
    }

    /**
     * Pairs a type with the action run when its button is tapped.
     */
    class Item(val itemType: ItemType, val clickRunnable: Runnable)
}
