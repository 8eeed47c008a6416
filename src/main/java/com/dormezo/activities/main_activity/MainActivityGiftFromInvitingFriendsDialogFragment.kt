/*
 * Shows a dialog about the gift earned for inviting friends, with a button that opens the invite
 * screen to earn more days. The static show only creates the fragment when the expiration time is
 * still in the future and no fragment with TAG is attached. It then stores that time in the
 * arguments. onCreateDialog fills the title and button label with the gift length from
 * RemoteConfig, and the message with the app name.
 */
package com.dormezo.activities.main_activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.dormezo.activities.invite_friends.InviteFriendsActivity
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.BaseDialogFragment
import app.ui.binding.GiftDialogBinding
import app.prefs.RemoteConfig
import app.util.getOrCreateArguments

class MainActivityGiftFromInvitingFriendsDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder: AlertDialog.Builder

        dialogBuilder = AlertDialog.Builder(activity!!)
        val binding = GiftDialogBinding.inflate(layoutInflater, null, false)
        binding.titleTextView.text = HtmlCompat.fromHtml(getString(R.string.activity_main__gift_from_inviting_friends_dialog__title, RemoteConfig.giftDurationIntervalDays), 0)

        val appName = getString(R.string.app_name)
        binding.messageTextView.text = getString(R.string.activity_main__gift_from_inviting_friends_dialog__message, appName)

        dialogBuilder.setView(binding.root)
        // The label repeats the same day count as the title, so both read one RemoteConfig value.
        binding.getMoreDaysButton.text = getString(R.string.activity_main__gift_from_inviting_friends_dialog__get_x_more_days_option, RemoteConfig.giftDurationIntervalDays)
        binding.getMoreDaysButton.setOnClickListener {
            // Opens InviteFriendsActivity with this dialog passed as the screen the user came
            // from, then closes the dialog.
            startActivity(InviteFriendsActivity.createIntent(Intent(activity, InviteFriendsActivity::class.java), PreInviteFriendsScreen.MAIN_ACTIVITY_GIFT_FROM_INVITING_FRIENDS_DIALOG_FRAGMENT))
            dismiss()
        }

        binding.gotItButton.setOnClickListener { dismiss() }
        return dialogBuilder.create()
    }

    companion object {
        val TAG: String = MainActivityGiftFromInvitingFriendsDialogFragment::class.java.canonicalName!!

        private const val EXTRA_EXPIRATION_DATE = "extra_expiration_date"

        @Suppress("unused")
        fun test(activity: FragmentActivity) {
        }

        /**
         * Returns silently for a time at or before now, or when the dialog is already attached
         * under TAG.
         */
        fun show(activity: FragmentActivity, expirationDate: Long) {
            if (expirationDate <= System.currentTimeMillis()) {
                return
            }

            //we are showing the popup (possibly already is showing)
            val fm = activity.supportFragmentManager
            val giftDialog = fm.findFragmentByTag(TAG)
            if (giftDialog != null) {
                return
            }

            //create the dialog fragment, pass it the parameters and add it to the activity
            val fragment = MainActivityGiftFromInvitingFriendsDialogFragment()
            val arguments = fragment.getOrCreateArguments()
            arguments.putLong(EXTRA_EXPIRATION_DATE, expirationDate)
            fragment.show(activity, TAG)
        }
    }
}
