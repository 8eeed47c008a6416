/*
 * Runs a transparent activity that logs in to or out of one social network and returns the outcome
 * to the caller through setResult. The companion builds and reads the intent extras and starts
 * this activity for a result from an activity or a fragment. onCreate validates the extras and
 * optionally shows a dimmed loading overlay. It then hands the work to LoginOrLogoutViewModel,
 * whose stateLiveData drives onLoginStateChanged to finish the activity. A no-internet dialog
 * offers a retry, and onDestroy may request a background sync after a login.
 */
package com.dormezo.activities.social_network_login_or_logout

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dormezo.activities.networks_chooser_activity.NetworksChooserActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IViralSocialNetwork
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.dialogs.CallerIdDialogs.NoInternetDialogFragment
import app.sync.manager.SocialNetworkManagers
import app.prefs.AppPreferences
import com.dormezo.syncmecore.utils.ScreenUtils

@SuppressLint("UseRequireInsteadOfGet")
class SocialNetworkLoginOrLogoutActivity : TrackableBaseActionBarActivity() {

    /**
     * This is read from the intent in onCreate. If it is null the activity finishes at once, so
     * the later !! uses assume onCreate got past that check.
     */
    private var networkType: SocialNetworkType? = null
    private var progressDialog: Dialog? = null
    /**
     * Dismissing the no-internet dialog finishes the activity unless the positive button caused
     * the dismissal. The flag is reset on every dismissal, so a later dismissal without retry
     * still finishes.
     */
    private val dialogListener: DialogListener = object : DialogListener() {
        private var positivePressed = false

        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)

            if (!positivePressed) {
                finish()
            }
            positivePressed = false
        }

        override fun onPositivePressed(dialog: DialogInterface?) {
            super.onPositivePressed(dialog)
            positivePressed = true
            // Retrying runs the internet check again. If the connection is still off, a fresh
            // no-internet dialog is shown.
            this@SocialNetworkLoginOrLogoutActivity.retryLogin(this@SocialNetworkLoginOrLogoutActivity)
        }
    }
    private lateinit var viewModel: LoginOrLogoutViewModel

    companion object LoginLauncher {
        private const val EXTRA_NETWORK_TYPE = "EXTRA_NETWORK_TYPE"
        private const val EXTRA_LOGIN = "EXTRA_LOGIN"
        private const val EXTRA_SHOW_PROGRESS_OVERLAY = "EXTRA_SHOW_PROGRESS_OVERLAY"
        private const val EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN = "EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN"
        private const val EXTRA_VIRAL_AFTER_LOGIN = "EXTRA_VIRAL_AFTER_LOGIN"

        /**
         * Returns null for a null intent, and also when the extra is missing or is not a
         * SocialNetworkType. Above API 33 it uses the typed getSerializableExtra overload;
         * otherwise it uses a safe cast.
         */
        fun getNetworkTypeOrNull(data: Intent?): SocialNetworkType? {
            return if (data == null) null else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    data.getSerializableExtra(
                            EXTRA_NETWORK_TYPE,
                            SocialNetworkType::class.java
                    )
                } else {
                    data.getSerializableExtra(EXTRA_NETWORK_TYPE) as? SocialNetworkType
                }
            }
        }

        /**
         * Mutates and returns the same intent. EXTRA_LOGIN is always set to true here.
         */
        fun putLoginExtras(
                intent: Intent,
                networkType: SocialNetworkType,
                showProgressOverlay: Boolean,
                doBackgroundSyncUponSuccessfulLogin: Boolean,
                isViralAfterLogin: Boolean
        ): Intent {
            return intent.apply {
                putExtra(EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, doBackgroundSyncUponSuccessfulLogin)
                putExtra(EXTRA_NETWORK_TYPE, networkType)
                putExtra(EXTRA_LOGIN, true)
                putExtra(EXTRA_SHOW_PROGRESS_OVERLAY, showProgressOverlay)
                putExtra(EXTRA_VIRAL_AFTER_LOGIN, isViralAfterLogin)
            }

        }

        /**
         * Background sync is forced to false, so onDestroy never requests a sync for a logout.
         */
        fun putLogoutExtras(intent: Intent, networkType: SocialNetworkType, showProgressOverlay: Boolean) {
            intent.putExtra(EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, false)
            intent.putExtra(EXTRA_NETWORK_TYPE, networkType)
            intent.putExtra(EXTRA_LOGIN, false)
            intent.putExtra(EXTRA_SHOW_PROGRESS_OVERLAY, showProgressOverlay)
        }

        /**
         * Returns false and starts nothing when there is no connection, after showing a toast. The
         * result is delivered to the fragment when one is given, otherwise to the activity.
         * Background sync is always disabled on this path.
         */
        fun startLogin(
                activity: Activity?,
                fragment: Fragment?,
                requestCode: Int,
                networkType: SocialNetworkType,
                showProgressOverlay: Boolean,
                isViralAfterLogin: Boolean = false
        ): Boolean {
            // The activity takes priority over the fragment. If both are null, or the fragment is
            // detached, this throws.
            val ctx = (activity ?: fragment!!.activity)!!

            if (!PhoneUtil.isInternetOn(ctx)) {
                Toast.makeText(ctx, R.string.no_internet_connection_toast, Toast.LENGTH_LONG).show()
                return false
            }

            val intent = putLoginExtras(
                    intent = Intent(ctx, SocialNetworkLoginOrLogoutActivity::class.java),
                    networkType = networkType,
                    showProgressOverlay = showProgressOverlay,
                    doBackgroundSyncUponSuccessfulLogin = false,
                    isViralAfterLogin = isViralAfterLogin
            ).apply { flags = Intent.FLAG_ACTIVITY_NO_ANIMATION }

            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                activity!!.startActivityForResult(intent, requestCode)
            }

            return true
        }

        /**
         * Unlike startLogin, this does no connectivity check. It returns nothing.
         */
        fun startLogout(activity: Activity?, fragment: Fragment?, requestCode: Int, networkType: SocialNetworkType, showProgressOverlay: Boolean) {
            val ctx = activity ?: fragment!!.activity

            Intent(ctx, SocialNetworkLoginOrLogoutActivity::class.java)
                    .apply { putLogoutExtras(this, networkType, showProgressOverlay) }
                    .apply { flags = Intent.FLAG_ACTIVITY_NO_ANIMATION }
                    .let { intent ->
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode)
                        } else {
                            activity!!.startActivityForResult(intent, requestCode)
                        }
                    }
        }

        /**
         * Same lookup as getNetworkTypeOrNull but for a non-null intent. It still yields null when
         * the extra is absent.
         */
        fun readNetworkType(intent: Intent) =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(EXTRA_NETWORK_TYPE, SocialNetworkType::class.java)
                } else {
                    intent.getSerializableExtra(EXTRA_NETWORK_TYPE) as? SocialNetworkType
                }
    }

    private fun checkInternetAndLogin() {
        //check and prompt network
        if (!PhoneUtil.isInternetOn(this)) {
            // The dialog's listener decides what happens next: retry calls this method again, and
            // any other dismissal finishes the activity.
            NoInternetDialogFragment()
                    .also { it.setDialogListener(dialogListener) }
                    .show(this, NoInternetDialogFragment.TAG)
            return
        }

        performLogin(true)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        val isViralAfterLogin = intent.getBooleanExtra(EXTRA_VIRAL_AFTER_LOGIN, false)

        viewModel = ViewModelProvider(this).get(LoginOrLogoutViewModel::class.java)
        // The observer is registered before validation. Because the view model outlives
        // re-creation, the last state is redelivered, so an already successful run finishes the
        // new instance immediately.
        viewModel.stateLiveData.observe(this) { onLoginStateChanged(this, isViralAfterLogin, it) }

        networkType = readNetworkType(intent)

        if (networkType == null) {
            Toast.makeText(this, R.string.activity_social_network_login_or_logout__error_no_network_to_handle, Toast.LENGTH_SHORT).show()

            // The network chooser is opened only when it was not the caller. callingActivity is
            // set only when this activity was started for a result.
            if (this.callingActivity == null || this.callingActivity!!.className != NetworksChooserActivity::class.java.canonicalName) {
                startActivity(Intent(this, NetworksChooserActivity::class.java))
            }
            finish()
            return
        }

        ScreenUtils.applyLockOrientation(this)

        // Together with FLAG_ACTIVITY_NO_ANIMATION and the finish override, this keeps the screen
        // from animating in or out.
        overridePendingTransition(0, 0)

        // When extras are missing, the activity defaults to a login with the overlay shown.
        val login = intent.getBooleanExtra(EXTRA_LOGIN, true)
        val showProgressOverlay = intent.getBooleanExtra(EXTRA_SHOW_PROGRESS_OVERLAY, true)

        if (login) {
            // An unsupported network finishes without setResult, so the caller receives
            // RESULT_CANCELED.
            if (!FacebookRestrictions.isNetworkSupported(networkType!!)) {
                finish()
                return
            }
            // A no-internet dialog restored under its tag gets the listener attached again.
            // Without it, retry and dismissal would not reach this instance.
            val fragment = supportFragmentManager.findFragmentByTag(NoInternetDialogFragment.TAG) as NoInternetDialogFragment?
            if (showProgressOverlay) {
                // Translucent black (alpha 0x55) behind the loading layout dims the screen
                // underneath.
                window.setBackgroundDrawable(ColorDrawable(0x55000000))
                setContentView(R.layout.webview_login_loading)
            }

            fragment?.setDialogListener(dialogListener)
            checkInternetAndLogin()
        } else {
            if (showProgressOverlay) {
                window.setBackgroundDrawable(ColorDrawable(0x55000000))
                setContentView(R.layout.webview_login_loading)
            }

            performLogin(false)
        }
    }

    /**
     * SUCCESS returns RESULT_OK with the network type and whether it was a login. ERROR finishes
     * without a result, giving RESULT_CANCELED. IN_PROGRESS and null are ignored.
     */
    private fun onLoginStateChanged(
            activity: SocialNetworkLoginOrLogoutActivity,
            isViralAfterLoginRequested: Boolean,
            loginState: LoginOrLogoutViewModel.LoginState?
    ) {
        when (loginState) {
            LoginOrLogoutViewModel.LoginState.SUCCESS -> {
                val resultIntent = Intent()
                resultIntent.putExtra(EXTRA_NETWORK_TYPE, activity.networkType)

                val didLogin = activity.viewModel.isLoginRequested
                resultIntent.putExtra(EXTRA_LOGIN, didLogin)

                if (didLogin) {
                    // Only a login sets this preference; a successful logout leaves it unchanged.
                    AppPreferences.isLoggedInToAnySocialNetwork = true
                }

                if (didLogin && isViralAfterLoginRequested) {
                    // Managers that do not implement IViralSocialNetwork skip the post-login
                    // dialog and finish straight away.
                    val network = SocialNetworkManagers.getManager(activity.networkType!!) as? IViralSocialNetwork
                    if (network != null) {
                        val dialog = network.createDialogAfterLogin(activity)
                        // For the viral path, the result is set only once the post-login dialog is
                        // dismissed.
                        dialog.setOnDismissListener { finishWithResult(activity, resultIntent, it) }
                        dialog.show()
                    } else {
                        activity.setResult(Activity.RESULT_OK, resultIntent)
                        activity.finish()
                    }
                } else {
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                }
            }

            LoginOrLogoutViewModel.LoginState.ERROR -> {
                activity.finish()

            }

            else -> {
            }
        }
    }

    /**
     * The dialog interface is not used; it is present only to match the dismiss listener's
     * signature.
     */
    private fun finishWithResult(activity: SocialNetworkLoginOrLogoutActivity, resultIntent: Intent, di: DialogInterface) {
        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }

    private fun retryLogin(activity: SocialNetworkLoginOrLogoutActivity) {
        activity.checkInternetAndLogin()
    }

    private fun performLogin(login: Boolean) {
        // Request code 1 is passed to SNLoginManager.login. Any result this activity receives is
        // forwarded to the network's manager in onActivityResult.
        viewModel.performLoginOrLogout(this, this.networkType!!, login, 1)
    }

    override fun finish() {
        super.finish()
        // Runs on every finish path, so the exit animation is always suppressed.
        overridePendingTransition(0, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes to the manager of the current network.
        val manager = SocialNetworkManagers.getManager(networkType!!)!!
        manager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back presses are ignored. The activity ends only through a login state change or the
     * no-internet dialog.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        overridePendingTransition(0, 0)

        progressDialog?.dismiss()

        // The sync depends only on the intent extras and on manager.isActive, not on the login
        // state. It can therefore also run on a destroy that follows an error or a re-creation.
        val shouldLogin = intent.getBooleanExtra(EXTRA_LOGIN, true)
        if (shouldLogin) {
            val doBackgroundSync = intent.getBooleanExtra(EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, false)
            if (doBackgroundSync) {
                val manager = SocialNetworkManagers.getManager(networkType!!)!!
                if (manager.isActive) {
                    SyncWorker.requestSync(this, true)
                }
            }
        }

        super.onDestroy()
    }
}
