/*
 * Shows a congratulation dialog that names the gift just granted. The gift's title resource is
 * stored in the fragment arguments by withGift before showing, and onCreateDialog reads it back.
 * This lets the dialog rebuild the same text after recreation. When the dialog is dismissed while
 * hosted by FreeGiftViaSmsActivity, that activity is finished too, unless the dismissal comes from
 * a configuration change.
 */
package app.freegift

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.listing.util.setView
import app.ui.binding.FreeGiftDialogBinding
import app.util.getOrCreateArguments
import com.dormezo.activities.free_gift_via_sms.FreeGiftViaSmsActivity
import com.dormezo.syncmeapp.R

class GiftGrantedDialog : DialogFragment() {

    companion object {
        private const val EXTRA_GIFT_TITLE_RES_ID = "EXTRA_GIFT_TITLE_RES_ID"
    }

    /**
     * This must be called before the dialog is shown, because onCreateDialog reads the stored id.
     * It returns the same instance so it can be chained.
     */
    fun withGift(gift: FreeGiftHelper.GiftType) = apply {
        getOrCreateArguments().putInt(EXTRA_GIFT_TITLE_RES_ID, gift.titleResId)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = FreeGiftDialogBinding.inflate(layoutInflater)

        // The fragment must be attached to an activity here, or this throws.
        val activity = activity!!
        val dialogBuilder = AlertDialog.Builder(activity)
            .setPositiveButton(R.string.got_it, null)

        binding.let {
            it.imageView.setImageResource(R.drawable.congratulations_icon_dialog)
            it.titleTextView.setText(R.string.dialog__free_gift_granted__title)
            val titleStringId = arguments!!.getInt(EXTRA_GIFT_TITLE_RES_ID)
            val giftTitle = getString(titleStringId)
            // The resolved gift title fills the placeholder in the granted-description string.
            it.descTextView.text = getString(R.string.dialog__free_gift_granted__desc,giftTitle)
        }

        dialogBuilder setView binding
        return dialogBuilder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity
        // Rotation also dismisses the dialog, and this check keeps the activity alive in that
        // case. A host that is not FreeGiftViaSmsActivity is left open.
        if(activity != null && !activity.isChangingConfigurations){
            (activity as? FreeGiftViaSmsActivity)?.finish()
        }
    }
}
