/*
 * Asks for a set of permission groups and, if needed, the overlay (system alert window)
 * permission, then finishes with RESULT_OK only when all of them are granted. Callers build the
 * intent through the companion's launch methods, which skip the activity when nothing is missing.
 * Inside, requestPermissions is the single decision point. onCreate calls it with the groups from
 * the intent, and the permission, overlay and settings callbacks call it again with null groups so
 * that it only settles the result. When the helper reports too many requests,
 * RationaleDialogFragment lists the groups and opens a settings screen, and the return from that
 * screen re-enters the same check.
 */
package com.dormezo.activities.permission_dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.event.PermissionDialogExitedEvent
import app.util.isActivityInvalid
import b5.PermissionSettingsIntents
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.syncmeapp.R
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.tryStartActivityForResult
import permissions.PermissionGroup
import permissions.PermissionHelper
import permissions.PermissionHelper.PermissionRequestResult

/**
 * Requests the given permission groups (and optionally the system alert window permission)
 * and reports through the activity result whether they were granted.
 * When the permissions can no longer be requested, a dialog sends the user to the app settings.
 * */
@SuppressLint("UseRequireInsteadOfGet")
class PermissionDialogActivity : TrackableBaseActionBarActivity() {
   /**
    * Filled from the intent on every create; the final grant check in requestPermissions reads
    * these fields rather than its own parameters.
    */
   private var permissionGroups: ArrayList<PermissionGroup>? = null
   private var systemAlertPermissionRequired = false

   /**
    * Either asks for what is missing and leaves the activity open for a callback, or sets
    * RESULT_OK or RESULT_CANCELED and finishes.
    */
   private fun requestPermissions(requestedPermissionsGroups: ArrayList<PermissionGroup>?, systemAlertPermissionRequired: Boolean) {
      if (isActivityInvalid(this)) return

      // Callbacks pass null groups. With the overlay flag false they skip the request and fall to
      // the else branch, which only settles the result.
      if (requestedPermissionsGroups.isNullOrEmpty().not() || systemAlertPermissionRequired) {
         when (PermissionHelper.requestPermissionGroups(this, null, REQUEST_CODE_PERMISSIONS, requestedPermissionsGroups)) {
            PermissionRequestResult.ALREADY_GRANTED -> {
               // When this returns true, the overlay request is under way and the activity stays
               // open until onActivityResult arrives with
               // REQUEST_SYSTEM_ALERT_PERMISSION_FOR_POST_PERMISSION_REQUESTS.
               if (systemAlertPermissionRequired && SystemAlertWindowPermissionUtil.requestSystemAlertPermissionIfNeeded(this, null, REQUEST_SYSTEM_ALERT_PERMISSION_FOR_POST_PERMISSION_REQUESTS)) {
                  //nothing to do
               } else {
                  // RESULT_OK needs every group granted and, when systemAlertPermissionRequired,
                  // the overlay permission granted.
                  if (PermissionHelper.hasAllGroupPermissions(this, permissionGroups) && (this.systemAlertPermissionRequired.not() || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this))) {
                     setResult(Activity.RESULT_OK)
                  } else {
                     setResult(Activity.RESULT_CANCELED)
                  }
                  finish()
               }

               return
            }
            PermissionRequestResult.REACHED_MAX_REQUESTS_COUNT -> {
               // Once state has been saved, no dialog is shown and the activity stays open.
               if (hasCalledOnSaveInstanceState) return

               RationaleDialogFragment()
                  .apply { putArguments(requestedPermissionsGroups, systemAlertPermissionRequired) }
                  .show(this, RationaleDialogFragment.getTag())
            }
            else -> {
            }
         }
      } else {
         // Example: the intent held [CAMERA] with the flag false, and the user granted the camera.
         // The callback passes null and false, so this check sees the granted group and the call
         // ends with RESULT_OK.
         if (PermissionHelper.hasAllGroupPermissions(this, permissionGroups) && (this.systemAlertPermissionRequired.not() || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this))) {
            setResult(Activity.RESULT_OK)
         } else {
            setResult(Activity.RESULT_CANCELED)
         }
         finish()
      }
   }

   @Deprecated("Deprecated in Java")
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)

      when {
         // Finishing here without setResult leaves the caller with RESULT_CANCELED unless a result
         // was set earlier.
         requestCode == REQUEST_SYSTEM_ALERT_PERMISSION_FOR_POST_PERMISSION_REQUESTS && SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this).not() -> finish()
         // Passing false routes to the result-only branch; the check there still reads the overlay
         // field, and the case above has just confirmed the overlay is granted.
         requestCode == REQUEST_SYSTEM_ALERT_PERMISSION_FOR_POST_PERMISSION_REQUESTS -> requestPermissions(null, false)
         // Code 1 is also REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING, so a return from the
         // settings screens re-runs the check here too.
         requestCode == REQUEST_CODE_PERMISSIONS -> requestPermissions(null, systemAlertPermissionRequired)
      }
   }

   @UiThread
   override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
      super.onCreateWithAllPermissionsGiven(savedInstanceState)

      @Suppress("UNCHECKED_CAST")
      permissionGroups = if (Build.VERSION.SDK_INT > 33) {
         intent.getSerializableExtra(EXTRA_PERMISSIONS_TO_REQUEST, ArrayList::class.java)
      } else {
         intent.getSerializableExtra(EXTRA_PERMISSIONS_TO_REQUEST) as? ArrayList<*>
      } as ArrayList<PermissionGroup>?
      systemAlertPermissionRequired = intent.getBooleanExtra(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, false)

      val permissions = permissionGroups
      val systemAlertPermissionRequired = systemAlertPermissionRequired

      // After recreation the request is not repeated; the pending result callback continues the
      // flow using the fields read above.
      if (savedInstanceState == null) {
         requestPermissions(permissions, systemAlertPermissionRequired)
      }
   }

   override fun onDestroy() {
      super.onDestroy()
      // A configuration change destroys and recreates the activity, so the exit event is sent only
      // when the activity really goes away.
      if (isChangingConfigurations.not()) {
         PermissionDialogExitedEvent().dispatch()
      }
   }

   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
      // Only this activity's own request code continues the flow.
      if (requestCode == REQUEST_CODE_PERMISSIONS) {
         requestPermissions(null, systemAlertPermissionRequired)
      }
   }

   /**
    * Explains why the permissions are needed and offers a route to the settings screens;
    * dismissing it any other way ends the activity.
    */
   class RationaleDialogFragment : BaseDialogFragment() {
      companion object RationaleDialogCompanion {
         private const val EXTRA_PERMISSION_GROUPS_TO_REQUEST = "EXTRA_PERMISSION_GROUPS_TO_REQUEST"
         /**
          * Used as the fragment tag when the dialog is shown.
          */
         private val CANONICAL_NAME = RationaleDialogFragment::class.java.canonicalName!!

         fun getTag() = CANONICAL_NAME
      }

      private var permissionGroups: ArrayList<PermissionGroup>? = null
      private var systemAlertPermissionRequired = false

      /**
       * Must run before the dialog is shown. The values travel in the arguments Bundle, which
       * survives recreation, while the fields are reread in onCreateDialog.
       */
      fun putArguments(requestedPermissionsGroups: ArrayList<PermissionGroup>?, systemAlertPermissionRequired: Boolean) {
         val args = Bundle()

         // Null groups are left out, so onCreateDialog reads null and lists nothing.
         requestedPermissionsGroups?.let { args.putSerializable(EXTRA_PERMISSION_GROUPS_TO_REQUEST, it) }
         args.putBoolean(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, systemAlertPermissionRequired)

         setArguments(args)
      }

      override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         @Suppress("UNCHECKED_CAST")
         permissionGroups = if (Build.VERSION.SDK_INT > 33) {
            arguments!!.getSerializable(EXTRA_PERMISSION_GROUPS_TO_REQUEST, ArrayList::class.java)
         } else {
            arguments!!.getSerializable(EXTRA_PERMISSION_GROUPS_TO_REQUEST) as? ArrayList<*>
         } as ArrayList<PermissionGroup>?
         systemAlertPermissionRequired = arguments!!.getBoolean(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, false)

         val activity = activity!!
         val dialogBuilder = AlertDialog.Builder(activity)
         dialogBuilder.setTitle(R.string.com_dormezo_permissions_dialog_title)

         val permissionsTextBuilder = StringBuilder()

         // Example: [CAMERA, SMS] gives the camera string, a line break, then the SMS string, with
         // no break after the last entry. A group with no case here adds no text.
         permissionGroups?.let { permissionGroups ->
            val permissionGroupsCount = permissionGroups.size

            for ((index, permissionGroup) in permissionGroups.withIndex()) {
               when (permissionGroup) {
                  PermissionGroup.CALENDAR -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__calendar))
                  PermissionGroup.CAMERA -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__camera))
                  PermissionGroup.CONTACTS -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__contacts))
                  PermissionGroup.LOCATION -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__location))
                  PermissionGroup.MICROPHONE -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__microphone))
                  PermissionGroup.PHONE -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__phone))
                  PermissionGroup.CALL_LOG -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__call_log))
                  PermissionGroup.SENSORS -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__sensors))
                  PermissionGroup.SMS -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__sms))
                  PermissionGroup.AUDIO_FILES_OR_STORAGE -> permissionsTextBuilder.append(getString(R.string.com_dormezo_permission_group__storage))
                  else -> {
                  }
               }
               // Separates entries with a line break, but none follows the final entry.
               if (index != permissionGroupsCount - 1) permissionsTextBuilder.appendLine()
            }
         }

         // The button is routed to the fragment's onPositivePressed.
         dialogBuilder.setPositiveButton(R.string.com_dormezo_dialog_option_ok) { dialog, _ -> this.onPositivePressed(dialog) }
         setDialogListener(object : DialogListener() {
            // Tells a dismissal that follows OK apart from any other dismissal, such as back or
            // tapping outside.
            private var positivePressed = false

            override fun onDismiss(dialog: DialogInterface?) {
               super.onDismiss(dialog)
               // Dismissing without OK finishes the activity without a new result; after OK the
               // activity stays open to receive the settings screen's result.
               if (positivePressed || isActivityInvalid(this@RationaleDialogFragment.activity)) return

               this@RationaleDialogFragment.activity!!.finish()
            }

            override fun onPositivePressed(dialog: DialogInterface?) {
               positivePressed = true
               super.onPositivePressed(dialog)

               // fall back to more general settings screens when the app details screen can't be opened
               with(ThirdPartyIntentsUtil) {
                  // Tries the app details screen first, then the application lists, then general
                  // settings. It stops at the first screen that starts, and each result arrives
                  // under request code 1.
                  if (tryStartActivityForResult(this@RationaleDialogFragment.activity!!, PermissionSettingsIntents.getAppDetailsIntent(this@RationaleDialogFragment.activity!!), REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING)) return
                  if (tryStartActivityForResult(this@RationaleDialogFragment.activity!!, Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING)) return
                  if (tryStartActivityForResult(this@RationaleDialogFragment.activity!!, Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS), REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING)) return

                  tryStartActivityForResult(this@RationaleDialogFragment.activity!!, Intent(Settings.ACTION_SETTINGS), REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING)
               }
            }
         })

         // The group list is placed into the description string's format argument; it is empty
         // when no groups were given.
         dialogBuilder.setMessage(getString(R.string.com_dormezo_permissions_dialog_desc, permissionsTextBuilder.toString()))

         return dialogBuilder.create()
      }
   }

   companion object PermissionDialogLauncher {
      private const val EXTRA_PERMISSIONS_TO_REQUEST = "EXTRA_PERMISSIONS_TO_REQUEST"
      private const val EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED = "EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED"
      private const val REQUEST_CODE_PERMISSIONS = 1
      private const val REQUEST_SYSTEM_ALERT_PERMISSION_FOR_POST_PERMISSION_REQUESTS = 2
      /**
       * Shares the value 1 with REQUEST_CODE_PERMISSIONS, so results from the settings screens are
       * handled by the same branch in onActivityResult.
       */
      private const val REQUEST_CODE_APP_DETAILS_PERMISSION_SETTING = 1

      fun createIntent(context: Context, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Intent {
         val intent = Intent(context, PermissionDialogActivity::class.java)
         // Copied into an ArrayList so it can be stored as a Serializable extra. Null entries in
         // the collection are kept; a null collection adds no extra.
         if (permissionGroups != null) intent.putExtra(EXTRA_PERMISSIONS_TO_REQUEST, ArrayList(permissionGroups))
         intent.putExtra(EXTRA_SYSTEM_ALERT_PERMISSION_REQUIRED, systemAlertPermissionRequired)
         return intent
      }

      /**
       * @return boolean Returns true if the permission dialog activity started
       */
      fun startForResult(activity: Activity?, fragment: Fragment?, requestId: Int, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean {
         val activity = activity ?: fragment!!.activity!!
         // Skips the launch only when the groups and the overlay are both granted, whatever
         // systemAlertPermissionRequired says. A non-null fragment must be attached to an activity
         // when no activity is given.
         if (PermissionHelper.hasAllGroupPermissions(activity, permissionGroups?.filterNotNull()) && SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity)) return false

         createIntent(activity, systemAlertPermissionRequired, permissionGroups).run {
            // A non-null fragment starts the activity itself so the result reaches the fragment;
            // otherwise the activity starts it.
            fragment?.startActivityForResult(this, requestId) ?: activity.startActivityForResult(this, requestId)
         }
         return true
      }

      /*
       * The names the screens use for startForResult; each returns true if the dialog started.
       * A context that is not an activity needs the fragment.
       */
      fun requestPermissionGroups(context: Context?, fragment: Fragment?, requestId: Int, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean =
         startForResult(context as? Activity, fragment, requestId, systemAlertPermissionRequired, permissionGroups)

      fun requestPermissionsIfNeeded(activity: Activity?, fragment: Fragment?, requestId: Int, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean =
         startForResult(activity, fragment, requestId, systemAlertPermissionRequired, permissionGroups)

      fun showIfNeeded(activity: Activity?, fragment: Fragment?, requestId: Int, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean =
         startForResult(activity, fragment, requestId, systemAlertPermissionRequired, permissionGroups)

      fun start(activity: Activity?, fragment: Fragment?, requestId: Int, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean =
         startForResult(activity, fragment, requestId, systemAlertPermissionRequired, permissionGroups)

      fun launchWithLauncher(activity: Activity?, fragment: Fragment?, requestLauncher: ActivityResultLauncher<Intent>, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean {
         val activity = activity ?: fragment!!.activity
         // Unlike startForResult, this checks the overlay only when systemAlertPermissionRequired
         // is true.
         if (PermissionHelper.hasAllGroupPermissions(activity!!, permissionGroups?.filterNotNull()) && (systemAlertPermissionRequired.not() || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity))) return false

         val intent = createIntent(activity, systemAlertPermissionRequired, permissionGroups)

         requestLauncher.launch(intent)

         return true
      }

      /**
       * @return boolean Returns true if the permission dialog activity started
       */
      fun start(activity: Activity, systemAlertPermissionRequired: Boolean, permissionGroups: Collection<PermissionGroup?>?): Boolean {
         if (PermissionHelper.hasAllGroupPermissions(activity, permissionGroups?.filterNotNull()) && SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(activity)) return false

         // startActivity is used, so no result is delivered to the caller.
         activity.startActivity(createIntent(activity, systemAlertPermissionRequired, permissionGroups))
         return true
      }
   }
}
