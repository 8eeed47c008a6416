/*
 * Asks the user for the draw-over-other-apps permission. On Android R and later it first tries the
 * call-screening role; otherwise it shows an explanation screen whose button opens the permission
 * settings. Two flags, isRequestingPermission and isRequestingCallScreeningRole, record which
 * request is still outstanding; onSaveInstanceState keeps them across recreation and
 * onCreateWithAllPermissionsGiven reads them back. Results arrive through three activity-result
 * launchers or through onNewIntent, and granted paths lead to navigateNext. On Android 8.0 only, a
 * SystemAlertViewModel state is also observed to drive the button and the final outcome.
 */
package com.dormezo.activities.system_alert_permission

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.annotation.UiThread
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dormezo.activities.non_official_permissions_activity.NonOfficialPermissionsActivity
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import com.dormezo.utils.getBooleanExtraOrNull
import com.dormezo.utils.isUsable
import com.dormezo.utils.tryLaunch
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.ui.binding.SystemAlertPermissionBinding
import kotlin.LazyThreadSafetyMode
import app.miui.MiuiUtils
import permissions.PermissionHelper
import permissions.RoleType
import app.util.StatusBarUtils
import app.util.isActivityInvalid
import app.listing.util.bindActivity

/**
 * Callers must start this activity only on API 23 or later; the annotation lets lint flag other
 * uses.
 */
@RequiresApi(Build.VERSION_CODES.M)
class SystemAlertPermissionActivity: TrackableBaseActionBarActivity() {

    companion object {
        /**
         * Bundle keys for the two request flags, so a recreated activity knows a request was
         * already in flight.
         */
        private const val SAVED_STATE_REQUESTING_PERMISSION = "SAVED_STATE_REQUESTING_PERMISSION"
        private const val SAVED_STATE_IS_REQUESTING_CALL_SCREENING_ROLE = "SAVED_STATE_IS_REQUESTING_CALL_SCREENING_ROLE"
    }

    /**
     * Inflated on first use without locking (NONE mode), so it is meant to be touched from a
     * single thread.
     */
    private val binding: SystemAlertPermissionBinding by lazy(LazyThreadSafetyMode.NONE) {
        SystemAlertPermissionBinding.inflate(layoutInflater)
    }

    /**
     * Whatever NonOfficialPermissionsActivity returns, this screen closes, so that activity is the
     * last step of the flow.
     */
    private val nonOfficialPermissionsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        finish()
    }

    private lateinit var viewModel: SystemAlertViewModel
    private var isRequestingPermission = false
    private var isRequestingCallScreeningRole = false

    /**
     * Result of the settings screen opened by the button; handlePermissionReturn decides whether
     * to proceed, finish or keep monitoring.
     */
    private val fallbackLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handlePermissionReturn()
    }

    private val callScreeningRoleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Cleared first so a later save does not record a role request that has already finished.
        isRequestingCallScreeningRole = false
        // The role result itself is not inspected; only the overlay permission decides. If it is
        // still missing, the explanation screen is shown instead.
        if (!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this)) {
            showContent()
            return@registerForActivityResult
        }
        navigateNext()
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        viewModel = ViewModelProvider(this)[SystemAlertViewModel::class.java]
        bindActivity(this, binding)

        if (savedInstanceState == null) {
            // first/fresh time opening this Activity

            when {
                SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this) -> {
                    // permission is already granted
                    findViewById<View>(android.R.id.content).visibility = View.GONE
                    navigateNext()
                    return
                }

                // The role path is tried only on a fresh start, so recreation does not raise the
                // dialog again.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    val role = RoleType.ROLE_CALL_SCREENING
                    if (PermissionHelper.isRoleAvailable(this, role)) {
                        val intent = PermissionHelper.getRequestRoleIntent(this, role)
                        if (intent != null)
                            // tryLaunch reports whether the launch happened; if it did not, the
                            // flag stays false and the explanation content is shown below.
                            isRequestingCallScreeningRole = callScreeningRoleLauncher.tryLaunch(intent)
                    }
                }
            }
        } else {
            // On recreation nothing is relaunched; the restored flags decide whether the content
            // is shown.
            isRequestingPermission = savedInstanceState.getBoolean(SAVED_STATE_REQUESTING_PERMISSION, false)
            isRequestingCallScreeningRole = savedInstanceState.getBoolean(SAVED_STATE_IS_REQUESTING_CALL_SCREENING_ROLE)
        }

        // show content unless the call screening role is being requested
        if (!isRequestingCallScreeningRole)
            showContent()

        // Kept hidden while the role dialog is up, so only the system dialog is visible.
        findViewById<View>(android.R.id.content).visibility = if (!isRequestingCallScreeningRole) View.VISIBLE else View.GONE

        StatusBarUtils.setStatusBarColor(Color.TRANSPARENT, this, true, false)

        // On R and later the HTML string is filled with the app name and the setting name; older
        // versions get a plain string with only the app name.
        val descriptionText =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    HtmlCompat.fromHtml(
                            getString(
                                    R.string.activity_system_alert_permission__description__android_r,
                                    getString(R.string.app_name),
                                    getString(R.string.display_over_other_apps)
                            ),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    getString(R.string.activity_system_alert_permission__description, getString(R.string.app_name))
                }

        binding.descriptionTextView.text = descriptionText

        binding.requestPermissionButton.setOnClickListener {
            // The permission may already be granted, for example if it was changed in settings
            // while this screen was open, so it is rechecked before launching anything.
            if (SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this@SystemAlertPermissionActivity)) {
                isRequestingPermission = false
                viewModel.onPermissionGranted()
                navigateNext()
                return@setOnClickListener
            }

            // user clicked but has not yet returned from permission request
            viewModel.startMonitoring()
            isRequestingPermission = true
            // All fallback intents are passed as varargs to tryLaunch.
            fallbackLauncher.tryLaunch(
                    *SystemAlertWindowPermissionUtil.getAllSystemAlertPermissionFallbacks(this@SystemAlertPermissionActivity)
            )
        }

        // The observer is attached only on API 26, the version where handlePermissionReturn relies
        // on monitoring instead of finishing.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) return

        viewModel.permissionState.observe(this, object : Observer<SystemAlertViewModel.PermissionState> {
            override fun onChanged(state: SystemAlertViewModel.PermissionState) {
                when (state) {
                    SystemAlertViewModel.PermissionState.Idle -> {
                        binding.requestPermissionButton.isClickable = true
                    }
                    SystemAlertViewModel.PermissionState.Monitoring -> {
                        binding.requestPermissionButton.isClickable = false
                    }
                    SystemAlertViewModel.PermissionState.GrantedPermission -> {
                        // Removed before navigateNext so a later emission cannot navigate a second
                        // time.
                        viewModel.permissionState.removeObserver(this)
                        navigateNext()
                    }
                    SystemAlertViewModel.PermissionState.NotGrantedPermission -> {
                        finish()
                    }
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The permission flow may reopen this activity with this extra instead of delivering a
        // launcher result; both cases share handlePermissionReturn.
        val openedAfterRequestedSawPermission = intent.getBooleanExtraOrNull("EXTRA_OPENED_AFTER_REQUESTED_SAW_PERMISSION")
        if (openedAfterRequestedSawPermission == true) {
            handlePermissionReturn()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_STATE_REQUESTING_PERMISSION, isRequestingPermission)
        outState.putBoolean(SAVED_STATE_IS_REQUESTING_CALL_SCREENING_ROLE, isRequestingCallScreeningRole)
    }

    private fun handlePermissionReturn() {
        SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this)

        // Not requesting, don't proceed.
        if (!isRequestingPermission) {
            return
        }

        isRequestingPermission = false
        if (SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this)) {
            navigateNext()
            return
        } else {
            // permission is still not granted
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                finish()
                return
            }

            val handler = Handler(mainLooper)

            // on Android 8 the result may be unreliable, so keep monitoring instead of finishing
            binding.requestPermissionButton.isClickable = false
            viewModel.retryMonitoring()
        }
    }

    private fun navigateNext() {
        val miui = MiuiUtils
        // If either the auto-start intent or the permission intent resolves as usable,
        // NonOfficialPermissionsActivity is opened. For example, if autoStartIntent() is null, the
        // check gives null, which is not true, so permissionIntent decides; if it also gives null
        // or false, the screen finishes.
        if (miui.isXiaomi() && miui.isMiuiVersionKnown()) {
            val usableAutoStartIntent = miui.autoStartIntent()?.isUsable(this)
            if (usableAutoStartIntent != true) {
                val usablePermissionIntent = miui.permissionIntent(this)?.isUsable(this)
                if (usablePermissionIntent != true) {
                    finish()
                    return
                }
            }

            // No finish here; the launcher callback finishes this screen once that activity
            // returns.
            nonOfficialPermissionsLauncher.launch(Intent(this, NonOfficialPermissionsActivity::class.java))

            return
        }
        finish()
    }

    private fun showContent() {
        findViewById<View>(android.R.id.content).visibility = View.VISIBLE

        // wait 2 seconds for the user to see, then activate the toggle switch
        if (!binding.switchView.isChecked) {
            // The condition is checked again inside the runnable because within 2000 ms the user
            // may have toggled the switch or the activity may have become invalid.
            SyncExecutors.mainHandler.postDelayed({
                if (!isActivityInvalid() && !binding.switchView.isChecked) {
                    binding.switchView.toggle()
                }
            }, 2000)
        }
    }
}
