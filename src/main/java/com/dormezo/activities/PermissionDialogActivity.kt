/*
 * Requests a set of runtime permission groups and, if asked, the overlay (system alert window)
 * permission, then finishes with RESULT_OK only if everything requested is held. Callers use the
 * companion helpers, which build the intent and skip launching when nothing is missing.
 * handlePermissionRequest makes every decision. It runs once on first creation with the groups
 * from the intent, and again with null groups whenever a permission prompt or settings screen
 * returns. Each time it either asks for the overlay permission, shows the rationale dialog, or
 * sets the result and finishes. The rationale dialog sends the user to system settings, and that
 * return comes back through onActivityResult.
 */
package com.dormezo.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import b5.PermissionSettingsIntents
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmecore.ui.DialogListener
import app.util.isActivityInvalid
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.tryStartActivityForResult
import me.sync.callerid.R
import app.event.PermissionDialogExitedEvent
import permissions.PermissionGroup
import permissions.PermissionHelper as PermissionUtils

@SuppressLint("UseRequireInsteadOfGet")
class PermissionDialogActivity : TrackableBaseActionBarActivity() {

    /**
     * Groups read from the intent, or null when the caller passed none. The final result is
     * checked against this field, because later calls to handlePermissionRequest pass null groups.
     */
    private var requestedPermissionGroups: ArrayList<PermissionGroup>? = null
    /**
     * Whether the overlay permission is part of the request. It is false when the extra is absent.
     */
    private var systemAlertPermissionRequired = false

    /**
     * Decides the next step of the flow. A null or empty groups argument with no overlay request
     * means there is nothing left to ask. In that case the result is computed from the fields, not
     * from the arguments, and the activity finishes.
     */
    private fun handlePermissionRequest(
        requestedPermissionsGroups: ArrayList<PermissionGroup>?,
        systemAlertPermissionRequired: Boolean,
    ) {
        // Stops when isActivityInvalid reports the activity unusable, so no result is set and no
        // dialog is shown.
        if (isActivityInvalid(this)) return

        // The expression ?.isEmpty() != false is true for both a null list and an empty list.
        if ((requestedPermissionsGroups?.isEmpty() != false) && !systemAlertPermissionRequired) {
            // RESULT_OK needs every group in the field and, if the overlay permission was
            // requested, the overlay grant. For example, CONTACTS granted but overlay refused
            // gives RESULT_CANCELED.
            setResult(
                if (PermissionUtils.hasAllGroupPermissions(
                        this,
                        requestedPermissionGroups
                    ) && (!this.systemAlertPermissionRequired || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(
                        this
                    ))
                ) {
                    Activity.RESULT_OK
                } else {
                    Activity.RESULT_CANCELED
                }
            )
            finish()
        } else {
            // Outcomes other than the two handled below take no action here.
            when (PermissionUtils.requestPermissionGroups(
                this,
                null,
                REQUEST_CODE_PERMISSION,
                requestedPermissionsGroups
            )) {
                PermissionUtils.PermissionRequestResult.ALREADY_GRANTED -> {
                    // A true return from requestSystemAlertPermissionIfNeeded keeps the activity
                    // open, so that onActivityResult can handle
                    // REQUEST_CODE_SYSTEM_ALERT_PERMISSION. Otherwise the final result is set at
                    // once.
                    if (!(systemAlertPermissionRequired && SystemAlertWindowPermissionUtil.requestSystemAlertPermissionIfNeeded(
                            this@PermissionDialogActivity,
                            null,
                            REQUEST_CODE_SYSTEM_ALERT_PERMISSION
                        ))
                    ) {
                        setResult(
                            if (PermissionUtils.hasAllGroupPermissions(
                                    this,
                                    requestedPermissionGroups
                                ) && (!this.systemAlertPermissionRequired || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(
                                    this
                                ))
                            ) Activity.RESULT_OK else Activity.RESULT_CANCELED
                        )
                        finish()
                    }
                }

                // Once the in-app request limit is reached, the user is pointed to system settings
                // instead.
                PermissionUtils.PermissionRequestResult.REACHED_MAX_REQUESTS_COUNT -> {
                    // Committing a dialog fragment after onSaveInstanceState throws a state-loss
                    // exception, so the dialog is skipped then.
                    if (hasCalledOnSaveInstanceState) return
                    PermissionRationaleDialog().apply {
                        configure(requestedPermissionsGroups, systemAlertPermissionRequired)
                    }.show(this, PermissionRationaleDialog.tagName)
                }

                else -> Unit
            }
        }
    }

    /**
     * Because REQUEST_CODE_SYSTEM_SETTINGS_PERMISSION and REQUEST_CODE_PERMISSION are both 1, a
     * return from the rationale dialog's settings screen takes the REQUEST_CODE_PERMISSION branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A refused overlay permission ends the flow without calling setResult, so the caller sees
        // Android's default RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_SYSTEM_ALERT_PERMISSION && !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(
                this
            )
        ) {
            finish()
        } else if (requestCode == REQUEST_CODE_SYSTEM_ALERT_PERMISSION || requestCode == REQUEST_CODE_PERMISSION) {
            // After an overlay grant the flag passed is false and the groups are null, which leads
            // straight to the final result check.
            handlePermissionRequest(
                null,
                requestCode == REQUEST_CODE_PERMISSION && systemAlertPermissionRequired
            )
        }
    }

    /**
     * The request is read from the intent on every creation, but it only starts on first creation.
     * After recreation, a pending prompt or settings screen still delivers its result to the new
     * instance.
     */
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        (intent.getSerializableExtra(EXTRA_PERMISSIONS_TO_REQUEST) as ArrayList<PermissionGroup>?).let { requestedPermissionGroups = it }
        systemAlertPermissionRequired =
            intent.getBooleanExtra(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, false)

        if (savedInstanceState == null) {
            handlePermissionRequest(requestedPermissionGroups, systemAlertPermissionRequired)
        }
    }

    /**
     * The exit event fires only on a real exit, not when the activity is recreated for a
     * configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            PermissionDialogExitedEvent().dispatch()
        }
    }

    /**
     * Prompt results re-enter handlePermissionRequest with null groups. Whether the groups were
     * granted is checked there against the field.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION) {
            handlePermissionRequest(null, systemAlertPermissionRequired)
        }
    }


    /**
     * Shown when permissions can no longer be requested in-app. It lists the group names and
     * offers a button that opens system settings. Closing it any other way finishes the host
     * activity without a result set.
     */
    class PermissionRationaleDialog : BaseDialogFragment() {

        private var requestedPermissionGroups: ArrayList<PermissionGroup>? = null
        private var systemAlertPermissionRequired: Boolean = false

        companion object RationaleDialogCompanion {
            /**
             * Used as the fragment tag when the dialog is shown.
             */
            val tagName = PermissionRationaleDialog::class.java.canonicalName!!
        }

        /**
         * Puts the inputs in the arguments bundle rather than in fields, so a dialog recreated by
         * the fragment manager still finds them in onCreateDialog. A null list is left out.
         */
        fun configure(
            requestedPermissionsGroups: ArrayList<PermissionGroup>?,
            systemAlertPermissionRequired: Boolean,
        ) {
            arguments = Bundle().apply {
                requestedPermissionsGroups?.let { putSerializable(EXTRA_PERMISSION_GROUPS_TO_REQUEST, it) }
                putBoolean(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, systemAlertPermissionRequired)
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Throws if configure was never called, since arguments would then be null.
            val arguments = this.arguments!!
            this.requestedPermissionGroups =
                arguments.getSerializable(EXTRA_PERMISSION_GROUPS_TO_REQUEST) as ArrayList<PermissionGroup>?
            this.systemAlertPermissionRequired =
                arguments.getBoolean(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, false)

            val builder = AlertDialog.Builder(activity!!).apply {
                setTitle(R.string.com_dormezo_permissions_dialog_title)
            }

            val permissionsTextStringBuilder = StringBuilder()
            // Builds one line per group. A group outside the mapping adds no text but still adds a
            // line break. For example, [CAMERA, SMS] gives the camera label, a newline, then the
            // SMS label, with no newline after the last entry.
            requestedPermissionGroups?.let {
                it.forEachIndexed { index, permissionGroup ->
                    val permissionName: String? = when (permissionGroup) {
                        PermissionGroup.CALENDAR -> getString(R.string.com_dormezo_permission_group__calendar)
                        PermissionGroup.CAMERA -> getString(R.string.com_dormezo_permission_group__camera)
                        PermissionGroup.CONTACTS -> getString(R.string.com_dormezo_permission_group__contacts)
                        PermissionGroup.LOCATION -> getString(R.string.com_dormezo_permission_group__location)
                        PermissionGroup.MICROPHONE -> getString(R.string.com_dormezo_permission_group__microphone)
                        PermissionGroup.PHONE -> getString(R.string.com_dormezo_permission_group__phone)
                        PermissionGroup.CALL_LOG -> getString(R.string.com_dormezo_permission_group__call_log)
                        PermissionGroup.SENSORS -> getString(R.string.com_dormezo_permission_group__sensors)
                        PermissionGroup.SMS -> getString(R.string.com_dormezo_permission_group__sms)
                        PermissionGroup.STORAGE -> getString(R.string.com_dormezo_permission_group__storage)
                        else -> null
                    }
                    permissionName?.let(permissionsTextStringBuilder::append)
                    if (index != requestedPermissionGroups!!.size - 1) {
                        permissionsTextStringBuilder.appendLine()
                    }
                }
            }


            builder.setPositiveButton(R.string.com_dormezo_dialog_option_ok) { dialog, _ ->
                onPositivePressed(dialog)
            }

            // Tracks whether OK was pressed, so the dismissal that follows the button click does
            // not finish the activity. The activity must stay open to receive the settings result.
            setDialogListener(
                object : DialogListener() {
                    var positivePressed = false

                    override fun onDismiss(dialog: DialogInterface?) {
                        super.onDismiss(dialog)
                        if (!positivePressed && !isActivityInvalid(activity)) {
                            activity!!.finish()
                        }
                    }

                    override fun onPositivePressed(dialog: DialogInterface?) {
                        positivePressed = true
                        super.onPositivePressed(dialog)
                        // Tries the app's details screen first, then the installed-apps list, then
                        // the main settings screen. It stops at the first one
                        // tryStartActivityForResult reports as started. Every attempt uses code 1,
                        // which onActivityResult handles as a permission result.
                        if (!activity!!.tryStartActivityForResult(
                                PermissionSettingsIntents.getAppDetailsIntent(activity!!),
                                REQUEST_CODE_SYSTEM_SETTINGS_PERMISSION
                            )
                        ) {
                            if (!activity!!.tryStartActivityForResult(
                                    Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"),
                                    REQUEST_CODE_SYSTEM_SETTINGS_PERMISSION
                                )
                            ) activity!!.tryStartActivityForResult(
                                Intent("android.settings.SETTINGS"),
                                REQUEST_CODE_SYSTEM_SETTINGS_PERMISSION
                            )
                        }
                    }
                }
            )

            builder.setMessage(getString(R.string.com_dormezo_permissions_dialog_desc, permissionsTextStringBuilder.toString()))

            return builder.create()
        }
    }

    companion object PermissionDialogLauncher {
        /**
         * Intent extra for the activity's group list. The dialog uses its own argument key,
         * defined next.
         */
        private const val EXTRA_PERMISSIONS_TO_REQUEST = "EXTRA_PERMISSIONS_TO_REQUEST"
        private const val EXTRA_PERMISSION_GROUPS_TO_REQUEST = "EXTRA_PERMISSION_GROUPS_TO_REQUEST"
        private const val EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED = "EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED"
        private const val REQUEST_CODE_PERMISSION = 1
        private const val REQUEST_CODE_SYSTEM_ALERT_PERMISSION = 2
        /**
         * Same value as REQUEST_CODE_PERMISSION, so returns from settings are routed like returns
         * from the permission prompt.
         */
        private const val REQUEST_CODE_SYSTEM_SETTINGS_PERMISSION = 1

        @JvmStatic
        fun createIntent(
            context: Context,
            systemAlertPermissionRequired: Boolean,
            permissionGroups: Collection<PermissionGroup>?
        ): Intent {
            // Groups are copied into an ArrayList so the extra is Serializable. A null collection
            // leaves the extra absent, which the activity reads as null.
            return Intent(context, PermissionDialogActivity::class.java).apply {
                permissionGroups?.let { putExtra(EXTRA_PERMISSIONS_TO_REQUEST, ArrayList(it)) }
                putExtra(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, systemAlertPermissionRequired)
            }
        }

        @JvmStatic
        fun startForResult(
            activity: Activity?,
            fragment: Fragment?,
            requestId: Int,
            systemAlertPermissionRequired: Boolean,
            permissionGroups: Collection<PermissionGroup>?,
        ): Boolean {
            // Uses the activity when given, otherwise the fragment's host. Throws if both are null
            // or the fragment has no activity.
            val context = activity ?: fragment!!.activity!!
            // Launches when any group is missing or the overlay permission is absent. The overlay
            // check runs even when systemAlertPermissionRequired is false. Returns true if the
            // activity was started and false if nothing was missing.
            if (!PermissionUtils.hasAllGroupPermissions(
                    context,
                    permissionGroups
                ) || !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)
            ) {
                val intent = createIntent(context, systemAlertPermissionRequired, permissionGroups)
                // Starting through the fragment delivers the result to the fragment's
                // onActivityResult.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestId)
                } else {
                    (activity as Activity).startActivityForResult(intent, requestId)
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun launch(
            activity: Activity?,
            fragment: Fragment?,
            requestLauncher: ActivityResultLauncher<Intent>,
            systemAlertPermissionRequired: Boolean,
            permissionGroups: Collection<PermissionGroup>?,
        ): Boolean {
            val context = activity ?: fragment!!.activity!!
            // Same check as startForResult, but the result arrives through the given
            // ActivityResultLauncher.
            if (!PermissionUtils.hasAllGroupPermissions(
                    context,
                    permissionGroups
                ) || !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)
            ) {
                requestLauncher.launch(
                    createIntent(
                        context,
                        systemAlertPermissionRequired,
                        permissionGroups,
                    )
                )
                return true
            }
            return false
        }

        @JvmStatic
        fun start(
            activity: Activity,
            systemAlertPermissionRequired: Boolean,
            permissionGroups: Collection<PermissionGroup>?,
        ): Boolean {
            // Same check, but the activity is started without asking for a result, so the caller
            // gets no result code.
            if (!PermissionUtils.hasAllGroupPermissions(
                    activity,
                    permissionGroups
                ) || !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity)
            ) {
                activity.startActivity(
                    createIntent(
                        activity,
                        systemAlertPermissionRequired,
                        permissionGroups,
                    )
                )
                return true
            }
            return false
        }
    }
}
