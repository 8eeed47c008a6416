/*
 * Decodes the dialog type and its arguments from the launching intent and shows the matching
 * dialog or dialog fragment. onCreate maps the EXTRA_DIALOG_TYPE int to a DialogType, then either
 * calls a show helper or shows a fragment directly. The helpers read their own extras from the
 * same intent. The two plain alert dialogs finish the activity from their dismiss listener, while
 * the help desk and unknown-type branches finish at once. All extra keys are defined in the
 * companion object.
 */
package com.dormezo.activities.show_dialog

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import app.contacts.util.PhoneNumbers
import app.helpdesk.HelpDeskManager
import app.remind.RemindMeDialogFragment
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.remind_me_later.model.RemindMeEntity
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PendingIntentUtil
import com.dormezo.utils.analytics.AnalyticsService.PreAdConsentDialog
import com.dormezo.utils.tryStartActivity
import kotlin.concurrent.thread

/**
 * Translucent host that shows the one dialog named by EXTRA_DIALOG_TYPE; the dialogs finish it
 * when they close.
 */
class ShowDialogActivity : AppCompatActivity() {

    /**
     * Each id is the int stored under EXTRA_DIALOG_TYPE; ids run from 1 to 8, so the 0 default of
     * a missing extra matches none of them.
     */
    enum class DialogType(@JvmField val id: Int) {
        REMIND_ME_LATER_CHOOSER(1),
        RemindMeLaterCall(2),
        RemindMe(3),
        UnblockCaller(4),
        HelpDeskEmailRegistration(5),
        OpenTicketFromHelpDesk(6),
        AdConsent(7),
        WHITE_LIST_FROM_BATTERY_OPTIMIZATION(8);

        companion object {
            /**
             * Linear search over the values; an unknown id, such as 0 or 9, gives null, which
             * onCreate answers by finishing.
             */
            @JvmStatic
            fun fromId(id: Int): DialogType? = values().firstOrNull { it.id == id }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the dialog fragment it already shows.
        // Plain alert dialogs are not kept, so those are shown again.
        val dialogType = DialogType.fromId(intent.getIntExtra(EXTRA_DIALOG_TYPE, 0))
        // Example: after a rotation savedInstanceState is non-null, so a RemindMe launch returns
        // here, while an UnblockCaller launch falls through and builds its alert again.
        if (savedInstanceState != null && dialogType != DialogType.UnblockCaller &&
            dialogType != DialogType.WHITE_LIST_FROM_BATTERY_OPTIMIZATION) return

        when (dialogType) {
            DialogType.REMIND_ME_LATER_CHOOSER -> showRemindMeChooser()
            // hasExtra separates a missing id, passed on as null, from a stored id of 0.
            DialogType.RemindMeLaterCall -> RemindMeLaterDialog()
                .withReminderId(if (intent.hasExtra(EXTRA_REMIND_ME_DB_ID)) intent.getLongExtra(EXTRA_REMIND_ME_DB_ID, 0L) else null)
                .show(this, RemindMeLaterDialog.tag)
            DialogType.RemindMe -> RemindMeDialogFragment().show(supportFragmentManager, RemindMeDialogFragment::class.java.name)
            DialogType.UnblockCaller -> showUnblockCaller()
            DialogType.HelpDeskEmailRegistration -> HelpdeskEmailDialogFragment().show(this, HelpdeskEmailDialogFragment.TAG)
            DialogType.OpenTicketFromHelpDesk -> {
                HelpDeskManager.showHelpDesk(this, HelpDeskManager.HelpDeskScreen.TICKETS_LIST)
                // Nothing stays on screen to close the activity here, so it finishes right after
                // handing off to the help desk.
                finish()
            }
            DialogType.AdConsent -> {
                // The typed getSerializableExtra overload is used above Android 13; older versions
                // cast with as?, so a value of another type becomes a null trigger.
                val trigger = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(EXTRA_TRIGGER, PreAdConsentDialog::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_TRIGGER) as? PreAdConsentDialog
                }
                AdConsentNaggingDialogFragment.showAdConsentDialog(this, trigger)
            }
            DialogType.WHITE_LIST_FROM_BATTERY_OPTIMIZATION -> showWhiteListDialog()
            // No matching type means nothing to show, so the activity closes.
            null -> finish()
        }
    }

    private fun showRemindMeChooser() {
        // With no entity extra, bytes, entity and dto all stay null and the chooser gets a null
        // item.
        val bytes = intent.getByteArrayExtra(EXTRA_REMIND_ME_ENTITY)
        val entity = bytes?.let { PendingIntentUtil.unmarshall(it, RemindMeEntity.CREATOR) }
        val dto = entity?.let {
            RemindMeLaterDTO(it.id, it.contactKey, it.contactName, it.contactPhoneNumber, it.remindTime)
        }
        // As with the reminder id, a missing index becomes null instead of 0.
        val selectedIndex = if (intent.hasExtra(EXTRA_REMIND_ME_SELECTED_ITEM_INDEX)) {
            intent.getIntExtra(EXTRA_REMIND_ME_SELECTED_ITEM_INDEX, 0)
        } else null
        RemindMeChooserDialog().withArguments(null, selectedIndex, dto).show(this, RemindMeChooserDialog.logTag)
    }

    private fun showUnblockCaller() {
        val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
        // A null or empty number leaves nothing to unblock, so the activity finishes before any
        // dialog is built.
        if (phoneNumber.isNullOrEmpty()) {
            finish()
            return
        }
        // If formatNumber returns null, the message falls back to the raw number.
        AlertDialog.Builder(this)
            .setTitle(R.string.unblock)
            .setMessage(PhoneNumbers.formatNumber(phoneNumber) ?: phoneNumber)
            .setPositiveButton(R.string.unblock) { _, _ ->
                thread {
                    // Database removal and job scheduling run on a background thread; the database
                    // gets the normalized number (the raw one if normalizing gives null), while
                    // the job gets the raw number.
                    CallerIdDBManager.removeSpamPhoneByPhoneNumber(PhoneNumbers.normalize(phoneNumber) ?: phoneNumber)
                    ReportSpamJobTask(phoneNumber, false, null).schedule(applicationContext)
                }
                // The toast shows at once on the main thread, without waiting for the thread above
                // to finish.
                Toast.makeText(applicationContext, R.string.unblock, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.dialog_option_cancel, null)
            .setOnDismissListener { finish() }
            .show()
    }

    private fun showWhiteListDialog() {
        // A button press also dismisses an AlertDialog, so the dismiss listener finishes the
        // activity on OK, cancel or back alike.
        AlertDialog.Builder(this)
            .setTitle(R.string.white_list_battery_optimization_dialog__title)
            .setMessage(R.string.white_list_battery_optimization_dialog__desc)
            .setPositiveButton(R.string.dialog_option_ok) { _, _ ->
                tryStartActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            }
            .setNegativeButton(R.string.dialog_option_cancel, null)
            .setOnDismissListener { finish() }
            .show()
    }

    companion object {
        /**
         * Public so launchers can set the dialog type; the other keys are only read inside this
         * class.
         */
        const val EXTRA_DIALOG_TYPE = "EXTRA_DIALOG_TYPE"
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private const val EXTRA_REMIND_ME_ENTITY = "EXTRA_REMIND_ME_ENTITY"
        private const val EXTRA_REMIND_ME_DB_ID = "EXTRA_REMIND_ME_DB_ID"
        private const val EXTRA_REMIND_ME_SELECTED_ITEM_INDEX = "EXTRA_REMIND_ME_SELECTED_ITEM_INDEX"
        private const val EXTRA_TRIGGER = "EXTRA_TRIGGER"
    }
}
