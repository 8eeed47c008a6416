/*
 * Shows a dialog that explains the exact alarm permission and tells the host activity whether the
 * user chose to go ahead. The host registers through setOnDialogDismissedListener with the same
 * request key that was passed to setRequestKey. When the dialog is dismissed, it posts a fragment
 * result under that key. The result carries the flag that the OK button sets.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.util.getOrCreateArguments
import app.util.isActivityInvalid
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

@RequiresApi(Build.VERSION_CODES.S)
class ExactAlarmPermissionDialog : DialogFragment() {

    companion object {
        /**
         * The listener is tied to the activity's lifecycle, so results arrive only while the
         * activity is at least started. It must be registered under the key given to
         * setRequestKey.
         */
        fun setOnDialogDismissedListener(activity: AppCompatActivity, requestKey: String, onDialogDismissedListener: OnDialogDismissedListener) {
            activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, result ->
                val isRequestingToAskPermission: Boolean = result.getBoolean("IS_REQUESTING_TO_ASK_PERMISSION", false)
                onDialogDismissedListener.onDismissed(isRequestingToAskPermission)
            }
        }

        interface OnDialogDismissedListener {
            fun onDismissed(isRequestingToAskPermission: Boolean)
        }
    }

    /**
     * Only the OK button sets this flag. Cancel or any other dismissal leaves it false, and the
     * result then reports false.
     */
    private var isRequestingToAskPermission: Boolean = false

    fun setRequestKey(requestKey: String): ExactAlarmPermissionDialog {
        getOrCreateArguments().putString("EXTRA_REQUEST_KEY", requestKey)
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(activity!!).apply {
            setTitle(R.string.dialog__need_exact_alarm_permission__title)
            setMessage(R.string.dialog__need_exact_alarm_permission__desc)
            setPositiveButton(R.string.dialog_option_ok) { _, _ ->
                AnalyticsService.trackFirebaseEvent("view_exact_alarm_permission")
                isRequestingToAskPermission = true
            }
            setNeutralButton(R.string.dialog_option_cancel, null)
        }.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity ?: return

        // No result is sent while the activity is being recreated for a configuration change or is
        // reported invalid.
        if (activity.isChangingConfigurations || activity.isActivityInvalid()) {
            return
        }

        val reqKey = getOrCreateArguments().getString("EXTRA_REQUEST_KEY", "")!!

        setFragmentResult(reqKey, bundleOf("IS_REQUESTING_TO_ASK_PERMISSION" to isRequestingToAskPermission))
    }
}
