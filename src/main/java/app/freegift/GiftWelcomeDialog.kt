/*
 * Shows the free-gift welcome dialog, which states the offer and how many SMS are required. OK
 * launches FreeGiftViaSmsActivity and Cancel only closes the dialog. Each time the fragment
 * resumes, it dismisses itself if the user is already premium or has already been granted the
 * gift.
 */
package app.freegift

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.listing.util.setView
import app.ui.binding.FreeGiftDialogBinding
import com.dormezo.activities.free_gift_via_sms.FreeGiftViaSmsActivity
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R

@SuppressLint("UseRequireInsteadOfGet")
class GiftWelcomeDialog : DialogFragment() {

    /**
     * The launch goes through this fragment, so it needs an attached context at click time.
     */
    private fun startFreeGiftActivity(dialog: GiftWelcomeDialog, di: DialogInterface?, i: Int) {
        val context = dialog.context!!
        val intent = Intent(context,FreeGiftViaSmsActivity::class.java)
        dialog.startActivity(intent)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val binding = FreeGiftDialogBinding.inflate(layoutInflater)

        binding.let{
            it.imageView.setImageResource(R.drawable.enjoy_gift_dialog_icon)
            it.titleTextView.setText(R.string.dialog__free_gift_welcome__title)
            // The two format arguments are the literal "$10" and the required count from
            // FreeGiftHelper, which is currently 10.
            it.descTextView.text = getString(R.string.dialog__free_gift_welcome__desc,"$10",FreeGiftHelper.getRequiredCount())
        }

        var dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder setView binding

        // AlertDialog buttons close the dialog after their listener runs, so the dialog is gone
        // while the activity starts.
        dialogBuilder.setPositiveButton(getString(R.string.dialog_option_ok)) { di, i -> startFreeGiftActivity(this, di, i) }
        dialogBuilder.setNegativeButton(getString(R.string.dialog_option_cancel), null)

        return dialogBuilder.create()
    }


    override fun onResume() {
        super.onResume()

        // This also runs when the user returns from FreeGiftViaSmsActivity. If a gift or premium
        // was granted meanwhile, the stale offer closes on its own.
        if(PremiumFeatures.isUnlimitedPremium() || PremiumFeatures.isFullPremium() || PremiumFeatures.hasEverGrantedFreeGiftViaSms()){
            dismiss()
        }
    }
}
