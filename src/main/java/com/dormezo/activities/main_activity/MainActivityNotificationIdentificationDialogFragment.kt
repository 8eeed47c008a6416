/*
 * Shows a dialog asking the user to turn on the system's notification identification.
 * shouldBeShown decides whether to offer it, and onCreateDialog builds a plain Dialog styled with
 * the activity's alert dialog theme and wires both buttons. onResume dismisses the dialog whenever
 * the setting is already on, for example when the user returns after enabling it elsewhere.
 */
package com.dormezo.activities.main_activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.appcompat.R
import com.dormezo.syncmecore.ui.BaseDialogFragment
import app.ui.binding.NotificationIdentificationBinding
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.listing.util.ViewBindingDelegates
import app.util.StatusBarUtils

@SuppressLint("UseRequireInsteadOfGet")
class MainActivityNotificationIdentificationDialogFragment : BaseDialogFragment() {

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //get a dialog object
        @StyleRes val d = StatusBarUtils.resolveAttrResourceId(activity!!, R.attr.alertDialogTheme)
        val dialog = Dialog(activity!!, d)

        //create the dialog's view
        val binding = NotificationIdentificationBinding.inflate(activity!!.layoutInflater)
        ViewBindingDelegates.bindDialog(dialog, binding)

        //set listeners
        binding.positiveButton.setOnClickListener {
            onPositivePressed(dialog)
            dismiss()
        }
        binding.negativeButton.setOnClickListener {
            onNegativePressed(dialog)
            // dismissAllowingStateLoss does not throw when the activity's state has already been
            // saved, whereas dismiss would.
            dismissAllowingStateLoss()
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        if (AppSettings.isSystemNotificationIdentificationEnabled()) {
            dismiss()
        }
    }

    companion object {
        val TAG: String = MainActivityNotificationIdentificationDialogFragment::class.java.canonicalName!!

        /**
         * Requires phone permissions and returns false if the third-party conflict dialog was
         * already shown or the setting is already enabled. Otherwise it returns true only from the
         * second main activity showing onward: a count of 1 gives false and 2 gives true.
         */
        fun shouldBeShown(context: Context): Boolean {
            val hasPhonePermissions = PhoneDataGroup.isAllowed(context)
            if (hasPhonePermissions) {
                val isThirdPartyDialogAlreadyShown = AppPreferences.isShown3rdPartyCallerIdConflictsDetectedDialog
                if (isThirdPartyDialogAlreadyShown) {
                    return false
                }
                val isAllowNotificationIdentificationScreenAlreadyOpen = AppSettings.isSystemNotificationIdentificationEnabled()
                if (isAllowNotificationIdentificationScreenAlreadyOpen) {
                    return false
                }
                return AppPreferences.mainActivityShownCount >= 2
            }
            return false
        }
    }
}
