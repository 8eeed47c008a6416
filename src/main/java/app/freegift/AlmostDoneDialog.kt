/*
 * Builds an alert dialog that tells the user how close they are to a free gift, picking its text
 * and buttons from a missing-contacts count passed in the fragment arguments. A count of zero or
 * less shows a generic description with get-gift and no-thanks buttons. A positive count shows
 * that number with only an OK button. On dismissal, the hosting FreeGiftViaSmsActivity is finished
 * unless the activity is changing configuration or giftClaimed was set.
 */
package app.freegift

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.listing.util.setBindingView
import com.dormezo.activities.free_gift_via_sms.FreeGiftViaSmsActivity
import com.dormezo.syncmeapp.R
import app.ui.binding.FreeGiftDialogBinding

@SuppressLint("UseRequireInsteadOfGet")
class AlmostDoneDialog : DialogFragment() {

    // When set, dismissing the dialog leaves the hosting activity open
    private var giftClaimed = false

    companion object {
        const val EXTRA_X_MISSING_CONTACTS_COUNT = "EXTRA_X_MISSING_CONTACTS_COUNT"
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertBinding = FreeGiftDialogBinding.inflate(LayoutInflater.from(context))

        val builder = AlertDialog.Builder(activity!!)
        alertBinding.imageView.setImageResource(R.drawable.almost_done_icon)
        alertBinding.titleTextView.setText(R.string.dialog__free_gift_almost_done__title)

        // Null arguments give -1, and getInt returns 0 for an absent key, so both cases take the
        // all-missing branch below.
        val missingContactsCount = arguments?.getInt(EXTRA_X_MISSING_CONTACTS_COUNT) ?: -1

        if (missingContactsCount <= 0) {
            alertBinding.descTextView.text = getString(R.string.dialog__free_gift_almost_done__all_missing__desc,
                "\$10", FreeGiftHelper.getRequiredCount())
            // Only this button sets the flag, so tapping no-thanks or cancelling the dialog leaves
            // it false and onDismiss then finishes the activity.
            builder.setPositiveButton(R.string.dialog__free_gift_almost_done__all_missing__option_get_gift) { _, _ -> giftClaimed = true }
            builder.setNegativeButton(R.string.dialog__free_gift_almost_done__all_missing__option_no_thanks, null)
        } else {
            alertBinding.descTextView.text = getString(R.string.dialog__free_gift_almost_done__some_missing__desc, missingContactsCount)
            // The flag is set before the dialog is shown, so any way of dismissing it, including
            // back, keeps the activity open.
            giftClaimed = true
            builder.setPositiveButton(R.string.dialog_option_ok, null)
        }
        builder.setBindingView(alertBinding)
        return builder.create()
    }

    /**
     * The configuration-change check stops a rotation from closing the activity. The safe cast
     * means a host of any other activity type is never finished here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity?.takeUnless { it.isChangingConfigurations }?.takeUnless { giftClaimed } as? FreeGiftViaSmsActivity)?.finish()
    }

}
