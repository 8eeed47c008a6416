/*
 * Explains that notification permission is needed. On OK it opens the system notification settings
 * and keeps the dialog open until the settings screen returns. Results go through the fragment
 * result API under the key stored by setRequestKey. The result is true once the launched activity
 * returns, and false when no settings screen could be opened. The two companion helpers register a
 * listener on an activity's fragment manager or a fragment's child fragment manager, and run the
 * callback only for true.
 */
package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import app.util.getOrCreateArguments
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.tryLaunch

@RequiresApi(Build.VERSION_CODES.O)
class NotificationPermissionDialog : DialogFragment() {

    /**
     * This is registered as a property initializer so that it exists before the fragment is
     * created, as the Activity Result API requires. Whatever the settings screen returns, the
     * outcome is reported as accepted.
     */
    private val notificationSettingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
        reportResultAndDismiss()
    }

    companion object {
        fun setOnAcceptedListener(activity: AppCompatActivity, requestKey: String, onAcceptedToReachNotificationPermission: Runnable) {
            activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, result ->
                val accepted: Boolean = result.getBoolean("acceptedToReachNotificationPermission", false)
                if (accepted) {
                    onAcceptedToReachNotificationPermission.run()
                }
            }
        }

        fun setOnAcceptedListenerForFragment(fragment: Fragment, requestKey: String, onAcceptedToReachNotificationPermission: Runnable) {
            // This uses the child fragment manager, so this variant only hears results when the
            // dialog was shown through that fragment's childFragmentManager.
            fragment.childFragmentManager.setFragmentResultListener(requestKey, fragment) { _, result ->
                val accepted: Boolean = result.getBoolean("acceptedToReachNotificationPermission", false)
                if (accepted) {
                    onAcceptedToReachNotificationPermission.run()
                }
            }
        }
    }

    private fun reportResultAndDismiss() {
        // Without a request key nothing is posted, but the dialog still dismisses.
        val reqKey = getOrCreateArguments().getString("EXTRA_REQUEST_KEY", null)

        if (reqKey != null) {
            setFragmentResult(reqKey, bundleOf("acceptedToReachNotificationPermission" to true))
        }

        dismiss()
    }

    fun setRequestKey(requestKey: String): NotificationPermissionDialog {
        getOrCreateArguments().putString("EXTRA_REQUEST_KEY", requestKey)
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val notifPermissionLocalizedName = getString(R.string.permission_group__notification)
        val message = getString(R.string.com_dormezo_permissions_dialog_desc, notifPermissionLocalizedName)

        return MaterialAlertDialogBuilder(activity!!)
                .setTitle(R.string.com_dormezo_permissions_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_option_ok, null)
                .setNegativeButton(R.string.dialog_option_cancel, null)
                .create()
                .apply {
                    setOnShowListener { dialogInterface ->
                        // workaround to prevent AlertDialog from dismissing on positive click
                        val positiveButtonView = (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        positiveButtonView.setOnClickListener {
                            // All fallback intents go to tryLaunch, and its Boolean result decides
                            // the path. If a screen opens, the dialog stays up and the launcher
                            // callback later reports and dismisses.
                            val options = ThirdPartyIntentsUtil.getAllNotificationSettingsIntentFallbacks(activity!!)
                            val opened = notificationSettingsLauncher.tryLaunch(*options, reportIfFailed = false)

                            // If nothing could be opened, false is posted, a toast explains the
                            // failure, and the dialog closes right away.
                            if (!opened) {
                                val reqKey = getOrCreateArguments().getString("EXTRA_REQUEST_KEY", null)
                                if (reqKey != null) {
                                    setFragmentResult(reqKey, bundleOf("acceptedToReachNotificationPermission" to false))
                                }
                                Toast.makeText(activity!!, R.string.failed_to_open_notification_permission_settings, Toast.LENGTH_SHORT).show()
                                this@NotificationPermissionDialog.dismiss()
                            }
                        }
                    }
                }
    }
}
