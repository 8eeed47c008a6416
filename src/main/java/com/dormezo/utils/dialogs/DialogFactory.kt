/*
 * Builds an AlertDialog that lists item actions by name and runs the chosen one's action. It
 * always adds a cancel button, with an optional title and icon.
 */
package com.dormezo.utils.dialogs

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dormezo.syncmeapp.R

object DialogFactory {

    fun createListChooserDialog(context: Context,
                                @DrawableRes iconResource: Int,
                                @StringRes titleResource: Int,
                                itemActions: List<IDialogListItemAction>): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)

        // A resource id of zero means no title, and the icon check below treats zero the same way.
        if (titleResource != 0) {
            dialogBuilder.setTitle(titleResource)
        }

        val itemsTitle = ArrayList<CharSequence>()
        for (itemAction in itemActions) {
            itemsTitle.add(itemAction.listItemName)
        }

        dialogBuilder.setNegativeButton(R.string.dialog_option_cancel, null)
        // Here which is the tapped row's index, and it matches itemActions because the titles were
        // built in the same order.
        dialogBuilder.setItems(itemsTitle.toTypedArray()) { _, which -> itemActions[which].doItemAction() }

        if (iconResource != 0) {
            dialogBuilder.setIcon(iconResource)
        }

        return dialogBuilder.create()
    }

    /**
     * Each entry supplies its row label and the code run when that row is tapped.
     */
    interface IDialogListItemAction {
        val listItemName: String

        fun doItemAction()
    }
}
