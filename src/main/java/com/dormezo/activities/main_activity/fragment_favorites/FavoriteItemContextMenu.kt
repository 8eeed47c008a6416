/*
 * Shows a modal popup for one favorite contact, with the contact's name, one row per phone number
 * and a footer row offering view and remove actions. show builds a flat list of phone rows
 * followed by a single footer and feeds it to an inline RecyclerView adapter that picks each row's
 * layout by item type. It sizes the popup from a measure pass capped at 90% of the screen. Each
 * row action forwards to the ContextMenuItemListener and then dismisses the popup.
 */
package com.dormezo.activities.main_activity.fragment_favorites

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.contacts.util.PhoneNumbers
import app.listing.util.BindingViewHolder
import app.ui.binding.FavoritesContextMenuBinding
import app.ui.binding.FavoritesContextMenuFooterItemBinding
import app.ui.binding.PhoneListItemBinding
import app.util.isNightMode
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.utils.types.PhoneTypeUtils

object FavoriteItemContextMenu {
    interface ContextMenuItemListener {
        fun onChosenToViewItem(item: FavoritesFragmentViewModel.Item.NormalItem)
        fun onChosenToRemoveItem(item: FavoritesFragmentViewModel.Item.NormalItem)
        fun onClickOnPhoneNumber(item: FavoritesFragmentViewModel.Item.NormalItem, phoneSyncField: PhoneSyncField)
        fun onLongClickOnPhoneNumber(item: FavoritesFragmentViewModel.Item.NormalItem, phoneSyncField: PhoneSyncField)
    }

    /**
     * Each row kind carries its view-type constant, so getItemViewType reads it straight off the
     * list entry; Footer is one shared object reused as the last row.
     */
    private sealed class ContextMenuItem(val itemType: Int) {
        class PhoneItem(val phone: PhoneSyncField) : ContextMenuItem(ITEM_TYPE_PHONE)
        data object Footer : ContextMenuItem(ITEM_TYPE_FOOTER)
    }

    /**
     * These values double as RecyclerView view types; onCreateViewHolder throws for any other
     * value.
     */
    const val ITEM_TYPE_PHONE = 0
    const val ITEM_TYPE_FOOTER = 1


    @SuppressLint("InflateParams")
    fun show(context: Context, anchorView: View, gridItem: FavoritesFragmentViewModel.Item.NormalItem, listener: ContextMenuItemListener): ListPopupWindow {
        val layoutInflater = LayoutInflater.from(context)

        // Integer math truncates: a 1080-pixel-wide screen gives 1080 * 90 / 100 = 972. These
        // bounds limit the measure pass, and the width one also caps the content width.
        val width = context.resources.displayMetrics.widthPixels * 90 / 100
        val height = context.resources.displayMetrics.heightPixels * 90 / 100

        //inflate the layout
        val binding = FavoritesContextMenuBinding.inflate(layoutInflater)
        // In night mode the card background is set to a dark gray; otherwise the layout's own
        // color stays.
        if (context.isNightMode) {
            binding.cardView.setCardBackgroundColor(0xFF2C2C2C.toInt())
        }
        with(gridItem.deviceContact) {
            binding.nameTextView.text = displayName
        }

        val contextMenuItemList = mutableListOf<ContextMenuItem>()
        with(gridItem.deviceContact) {
            // When phones is null no phone rows are added, and the list holds only the footer.
            phones?.forEach {
                contextMenuItemList += ContextMenuItem.PhoneItem(it)
            }
        }
        // The footer is always appended last, so the list is never empty and the footer always
        // follows every phone row.
        contextMenuItemList.add(ContextMenuItem.Footer)

        val listPopupWindow = ListPopupWindow(context)
        // The inflated layout becomes the popup's prompt view, and the phone list is shown through
        // the RecyclerView inside that layout.
        listPopupWindow.setPromptView(binding.root)

        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            val phoneNumberUtils = PhoneTypeUtils()

            override fun getItemCount(): Int {
                return contextMenuItemList.size
            }

            override fun getItemViewType(position: Int): Int {
                return contextMenuItemList[position].itemType
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val viewType = getItemViewType(position)
                // Footer holders get their listeners once in onCreateViewHolder and show no
                // per-position data, so binding has nothing to do for them.
                if (viewType == ITEM_TYPE_FOOTER)
                    return
                // every other row is a phone row
                holder as BindingViewHolder<*>
                // The number is formatted for display and the type is turned into a readable label
                // by PhoneTypeUtils.
                val phone = (contextMenuItemList[position] as ContextMenuItem.PhoneItem).phone.phone
                val formattedNumber = PhoneNumbers.format(phone.number)
                val phoneType = phone.type
                val phoneTypeDescription = phoneNumberUtils.getDescription(context, phoneType)
                (holder.binding as PhoneListItemBinding).phoneTypeTextView.text = phoneTypeDescription
                (holder.binding as PhoneListItemBinding).phoneNumberTextView.text = formattedNumber
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (viewType) {
                    ITEM_TYPE_PHONE -> {
                        val footerBinding = PhoneListItemBinding.inflate(layoutInflater, parent, false)
                        BindingViewHolder(footerBinding).also {
                            // The row is looked up by bindingAdapterPosition when the click
                            // happens, not when the holder is created, because holders are
                            // recycled across positions.
                            it.itemView.setOnClickListener { _ ->
                                val phone = contextMenuItemList[it.bindingAdapterPosition]
                                listener.onClickOnPhoneNumber(gridItem, (phone as ContextMenuItem.PhoneItem).phone)
                                listPopupWindow.dismiss()
                            }
                            // Returning true consumes the long press, so the ordinary click
                            // listener does not also fire for it.
                            it.itemView.setOnLongClickListener { _ ->
                                val phone = contextMenuItemList[it.bindingAdapterPosition]
                                listener.onLongClickOnPhoneNumber(gridItem, (phone as ContextMenuItem.PhoneItem).phone)
                                listPopupWindow.dismiss()
                                true
                            }
                        }
                    }
                    ITEM_TYPE_FOOTER -> {
                        val headerBinding = FavoritesContextMenuFooterItemBinding.inflate(layoutInflater, parent, false)
                        BindingViewHolder(headerBinding).also {
                            // Footer actions are attached to the two views inside the footer
                            // layout rather than to the row as a whole.
                            headerBinding.removeItemView.setOnClickListener { _ ->
                                listener.onChosenToRemoveItem(gridItem)
                                listPopupWindow.dismiss()
                            }
                            headerBinding.showContactItemView.setOnClickListener { _ ->
                                listener.onChosenToViewItem(gridItem)
                                listPopupWindow.dismiss()
                            }
                        }
                    }
                    else -> throw Exception("invalid type")
                }
            }

        }

        // AT_MOST lets the layout come out smaller than the 90% bounds. Only the measured width is
        // used afterwards, clamped by coerceAtMost so it never exceeds the cap.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        )
        listPopupWindow.setContentWidth(width.coerceAtMost(binding.root.measuredWidth))
        // A modal popup receives all touch and key input while it is shown.
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = anchorView
        // A transparent window background leaves only the card from the layout visible.
        listPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        listPopupWindow.show()
        // The window is returned so the caller can keep it, for example to dismiss it later.
        return listPopupWindow
    }
}
