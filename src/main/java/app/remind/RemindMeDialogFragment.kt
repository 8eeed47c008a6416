/*
 * Shows a dialog that lists five reminder delays. Picking one turns it into an epoch-millisecond
 * time, schedules a reminder through BraveTiaScheduler with the application, and then finishes the
 * host activity. The labels and the Soon time are read once, when the dialog is built, from
 * RemindMeChooserDialog.nextSuggestedTime(). The fixed delays are measured from the moment of the
 * tap. The cancel button only dismisses the dialog.
 */
package app.remind

import android.app.Dialog
import android.os.Bundle
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.fragment.app.DialogFragment
import app.util.nowMillis
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.activities.show_dialog.RemindMeChooserDialog
import com.dormezo.syncmeapp.R
import bravetia.BraveTiaScheduler
import java.time.Duration
import java.time.Instant

internal class RemindMeDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val context = activity!!
        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.remind_me)
            .setNegativeButton(R.string.com_dormezo_dialog_option_cancel, null)
            .apply {
                val remindTimeItems = arrayOf(
                    RemindTimeOption.In10Minutes,
                    RemindTimeOption.In30Minutes,
                    RemindTimeOption.In1Hour,
                    RemindTimeOption.In2Hours,
                    RemindTimeOption.Soon
                )

                // Both parts of the pair are nullable, and both are dereferenced with !!. The Soon
                // row therefore needs a non-null label resource and a non-null timestamp.
                val (remindMeLaterDefaultTimestamp, remindMeLaterDefaultTextRes) = RemindMeChooserDialog.nextSuggestedTime()
                // Labels are kept in the same order as remindTimeItems, so the index the click
                // listener receives maps straight back to its option.
                val remindTimeChoicesDisplayNamesIds = remindTimeItems.map {
                    when (it) {
                        RemindTimeOption.In10Minutes -> getString(R.string.com_dormezo_remind_me_later_chooser_dialog__option_10_minutes)
                        RemindTimeOption.In30Minutes -> getString(R.string.com_dormezo_remind_me_later_chooser_dialog__option_30_minutes)
                        RemindTimeOption.In1Hour -> getString(R.string.com_dormezo_remind_me_later_chooser_dialog__option_1_hour)
                        RemindTimeOption.In2Hours -> getString(R.string.com_dormezo_remind_me_later_chooser_dialog__option_2_hours)
                        RemindTimeOption.Soon -> getString(remindMeLaterDefaultTextRes!!)
                    }
                }
                val fragment = this@RemindMeDialogFragment
                setItems(remindTimeChoicesDisplayNamesIds.toTypedArray()) { _, i ->
                    val timeOfRemind = Instant.now()
                    val remindAtTimeStamp = when (remindTimeItems[i]) {
                        RemindTimeOption.In10Minutes -> timeOfRemind.plus(Duration.ofMinutes(10)).toEpochMilli()
                        RemindTimeOption.In30Minutes -> timeOfRemind.plus(Duration.ofMinutes(30)).toEpochMilli()
                        RemindTimeOption.In1Hour -> timeOfRemind.plus(Duration.ofHours(1)).toEpochMilli()
                        RemindTimeOption.In2Hours -> timeOfRemind.plus(Duration.ofHours(2)).toEpochMilli()
                        RemindTimeOption.Soon -> {
                            // The suggested time was fixed when the dialog opened and may be in
                            // the past by the time of the tap. If the dialog opened at 11:58 with
                            // a suggestion of 12:00 and is tapped at 12:01, the reminder moves to
                            // 12:01 on the next day.
                            var soon = remindMeLaterDefaultTimestamp!!
                            if(soon <= fragment.nowMillis()) {
                                soon = timeOfRemind.plus(Duration.ofDays(1)).toEpochMilli()
                            }
                            soon
                        }
                    }

                    BraveTiaScheduler.scheduleReminder(
                        fragment.activity!!.application, remindAtTimeStamp
                    )
                    // The activity is closed only after the reminder has been handed to the
                    // scheduler.
                    fragment.activity!!.finish()
                }
            }
            .create()
    }

    private enum class RemindTimeOption {
        In10Minutes,
        In30Minutes,
        In1Hour,
        In2Hours,
        Soon
    }
}
