/*
 * Builds one login button per supported social network and tracks which of them are logged in.
 * Buttons are created in SocialNetworkOrder order. A click on a logged-in network opens a logout
 * dialog, and a click on any other network starts the login activity. Either way every button is
 * disabled until the dialog is dismissed or onActivityResult arrives. Each result rebuilds
 * loggedInNetworks through refreshLoginStatus, which updates the buttons and their avatars, and
 * then notifies the optional NetworkStatusListener. Each button's view tag holds its pending
 * avatar task, so a newer load cancels the older one.
 */
package com.dormezo.activities.networks_chooser_activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast
import app.ui.binding.LoginButtonItemBinding
import app.ui.binding.LoginButtonsBinding
import com.dormezo.activities.custom_views.DormeZoSocialLoginButton
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.activities.sync.fragment.OnBackPressListener
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.ImageAccessHelper
import app.dialogs.NetworkLogoutDialogs
import logging.Logger
import app.sync.manager.SocialNetworkManagers
import app.contacts.util.SocialNetworkOrder
import app.util.isActivityInvalid
import app.listing.util.BaseBindingFragment
import app.listing.util.ViewBindingDelegates

/**
 * Silences the lint check that flags activity!! in place of requireActivity();
 * onNetworkButtonClicked and onActivityResult use that form.
 */
@SuppressLint("UseRequireInsteadOfGet")
class NetworksChooserFragment : BaseBindingFragment(R.layout.fragment_networks_chooser), OnBackPressListener {

    /**
     * Declared as a fun interface so a lambda can be passed to setNetworkStatusListener. The type
     * is nullable because the logout path forwards getNetworkTypeOrNull without checking it.
     */
    fun interface NetworkStatusListener {
        fun onNetworkStatusChanged(
            socialNetworkType: SocialNetworkType?,
            isNowLoggedIn: Boolean
        )
    }

    private val binding by ViewBindingDelegates.viewBinding(this, LoginButtonsBinding::bind)
    private val socialNetworkManager = SocialNetworkManagers.instance
    /**
     * Each entry pairs a button with its network, in display order. The list is filled in
     * onViewCreated and searched linearly by network in loadAvatar.
     */
    private val loginButtons = arrayListOf<Pair<DormeZoSocialLoginButton, SocialNetworkType>>()
    private val imageAccessHelper = ImageAccessHelper.INSTANCE
    /**
     * Runs the background avatar downloads; onDestroy cancels every task still held here.
     */
    private val taskExecutor = AsyncTaskManager(1, 3, 10)
    /**
     * Snapshot of the network types the manager reports as logged in, rebuilt by
     * refreshLoginStatus. It decides whether a click means logout or login.
     */
    private val loggedInNetworks = HashSet<SocialNetworkType>()

    /**
     * Stays null until setNetworkStatusListener is called; every notification is skipped while it
     * is null.
     */
    private var networkStatusListener: NetworkStatusListener? = null


    /**
     * Reached only from a successful REQUEST_CODE_SOCIAL_LOGIN result.
     */
    private fun onSocialLoginFinished(networkType: SocialNetworkType) {
        Logger.logError("onSocialLoginFinished")

        // The VK tracking runs before the activity check, so it is recorded even when the screen
        // is no longer valid.
        if (SocialNetworkType.VK == networkType) {
            AnalyticsService.trackVKFinishedLogin()
        }

        val activity = activity
        // With no usable activity, the toast, the button refresh and the listener call are all
        // skipped.
        if (isActivityInvalid(activity)) {
            return
        }

        // do actions after login
        val socialNetworkName = getString(networkType.socialNetworkResources.nameResId)
        Toast.makeText(
            activity,
            getString(
                R.string.activity_networks_chooser__logged_in_toast,
                socialNetworkName
            ), Toast.LENGTH_LONG
        ).show()

        // The buttons are refreshed before the listener runs, so they already show the logged-in
        // state when it is notified.
        refreshLoginStatus()

        networkStatusListener?.onNetworkStatusChanged(networkType, true)
    }

    private fun onNetworkButtonClicked(type: SocialNetworkType, view: View) {
        if (loggedInNetworks.contains(type)) {

            // Disabling every button first prevents a second dialog or login from starting.
            // onLoginDialogDismissed re-enables them.
            setButtonsEnabled(false)
            NetworkLogoutDialogs.showLogoutDialog(
                    activity = activity!!,
                    fragment = this,
                    originScreen = NetworkLogoutDialogs.OriginScreen.NETWORKS_CHOOSER_FRAGMENT,
                    socialNetworkType = type,
                    requestCode = REQUEST_CODE_LOGOUT_FROM_NETWORK
            ).setOnDismissListener{ onLoginDialogDismissed(it) }

        } else {

            // Buttons are disabled only when startLogin reports that it launched; otherwise they
            // stay usable. A network with no manager passes false as the viral flag.
            if (SocialNetworkLoginOrLogoutActivity
                .startLogin(
                    activity, this, REQUEST_CODE_SOCIAL_LOGIN, type, true,
                    SocialNetworkManagers.instance.getManager(type)?.isViralAfterLogin
                        ?: false
                )
            ) {
                setButtonsEnabled(false)
            }
        }
    }

    private fun onLoginDialogDismissed(di: DialogInterface) {
        setButtonsEnabled(true)
    }

    private fun setButtonsEnabled(isEnabled: Boolean) {
        for (enabled in loginButtons) {
            enabled.first.isEnabled=isEnabled
        }
    }

    /**
     * Precondition: the network has a manager with a cached current user, or the !! throws. It is
     * called only for networks in loggedInNetworks. It returns quietly when there is no button for
     * the network or the small image URL is null or empty.
     */
    private fun loadAvatar(nt: SocialNetworkType) {
        val button = loginButtons.firstOrNull { it.second == nt }?.first ?: return

        val currentUser = socialNetworkManager.getManager(nt)!!.cache.currentUser!! as ISMSNCurrentUser

        val smallImageUrl = currentUser.smallImageUrl?.takeIf { it.isNotEmpty() } ?: return

        val roundImageSize = resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)

        // This first lookup runs on the UI thread with the fifth and sixth arguments false. When
        // it yields a bitmap, the image is shown at once and no task is started.
        val loadedImage = imageAccessHelper.getBitmap(
            smallImageUrl,
            roundImageSize,
            roundImageSize,
            true,
            false,
            false,
            true
        )

        // A non-null tag is an earlier load still in flight for this button. Cancelling it stops a
        // stale image from overwriting the new one.
        var currentTask = button.tag as AsyncTaskEx<*, *, *>?
        if (currentTask != null) {
            currentTask.cancel(true)
            button.tag = null
        }

        if (loadedImage != null) {
            button.setAvatar(loadedImage, false)
        } else {
            val asyncTask = object : AsyncTaskEx<Void, Void, Bitmap?>() {
                override fun doInBackground(vararg params: Void?): Bitmap? {
                    // The same lookup with the fifth and sixth arguments true, run off the UI
                    // thread.
                    return imageAccessHelper.getBitmap(
                        smallImageUrl,
                        roundImageSize,
                        roundImageSize,
                        true,
                        true,
                        true,
                        true
                    )
                }

                override fun onPostExecute(bitmap: Bitmap?) {
                    super.onPostExecute(bitmap)
                    button.setAvatar(bitmap, true)
                    // Clearing the tag tells the next loadAvatar that nothing is pending.
                    button.tag = null
                }
            }

            currentTask = asyncTask
            button.tag = currentTask
            taskExecutor.executeTask(currentTask, null)
        }
    }

    /**
     * Rebuilds loggedInNetworks from the manager's keys, then brings every button into line with
     * it.
     */
    private fun refreshLoginStatus() {
        loggedInNetworks.clear()
        loggedInNetworks.addAll(socialNetworkManager.getSocialNetworksByType().keys)

        for (loginButton in loginButtons) {
            if (loggedInNetworks.contains(loginButton.second)) {
                // The avatar is loaded only when setIsLoggedIn(true) returns true.
                if (loginButton.first.setIsLoggedIn(true)) {
                    loadAvatar(loginButton.second)
                }
            } else {
                loginButton.first.setIsLoggedIn(false)
            }
        }
    }

    fun setNetworkStatusListener(listener: NetworkStatusListener?) {
        this.networkStatusListener = listener
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Buttons are re-enabled for every request code, including unrelated ones, before the
        // result is dispatched.
        this.setButtonsEnabled(true)

        when (requestCode) {
            REQUEST_CODE_SOCIAL_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful login result must carry its network type; the !! throws if it
                    // does not.
                    val type: SocialNetworkType =
                        SocialNetworkLoginOrLogoutActivity.getNetworkTypeOrNull(data)!!
                    onSocialLoginFinished(type)
                }
            }

            REQUEST_CODE_LOGOUT_FROM_NETWORK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The logged-out network drops out of the manager's map, so the refresh marks
                    // its button as logged out.
                    refreshLoginStatus()

                    if (networkStatusListener != null) {
                        val type: SocialNetworkType? =
                            SocialNetworkLoginOrLogoutActivity
                                .getNetworkTypeOrNull(data)

                        networkStatusListener!!.onNetworkStatusChanged(type, false)
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() = false

    override fun onDestroy() {
        super.onDestroy()
        // Cancels all avatar tasks still held by the executor once the fragment is destroyed.
        taskExecutor.cancelAll(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument counts as false, which keeps the label visible.
        val reducedMode = arguments?.getBoolean(ARG_IS_REDUCED_MODE, false) == true
        if (reducedMode) {
            binding.labelTextView.visibility = View.GONE
        }

        // Clearing the list keeps buttons from an earlier view out of the new one.
        loginButtons.clear()

        for (networkType in SocialNetworkOrder.getAllNetworkTypes()) {
            if (!FacebookRestrictions.isNetworkSupported(networkType)) {
                continue
            }
            val loginIcon =
                try {
                    networkType.socialNetworkResources.loginIconForNetworkChooserFragment
                } catch (ignore: Exception) {
                    continue
                }

            // Inflated with attachToRoot false and then added explicitly, so the buttons appear in
            // loop order.
            val itemBinding = LoginButtonItemBinding
                .inflate(layoutInflater, binding.loginButtonsContainer, false)

            with(itemBinding.root) {
                setLogo(loginIcon)
            }

            binding.loginButtonsContainer.addView(itemBinding.root)

            loginButtons.add(Pair(itemBinding.root, networkType))
        }

        // The initial status is applied before any click listener exists.
        refreshLoginStatus()

        for (loginButton in loginButtons) {
            val type = loginButton.second
            // Each listener captures its own network type from this iteration.
            loginButton.first.setOnClickListener { v -> onNetworkButtonClicked(type, v) }
        }
    }

    companion object {
        /**
         * These two codes tell the login and logout flows apart in onActivityResult.
         */
        private const val REQUEST_CODE_SOCIAL_LOGIN = 1
        private const val REQUEST_CODE_LOGOUT_FROM_NETWORK = 2
        private const val ARG_IS_REDUCED_MODE = "EXTRA_IS_REDUCED_MODE"
    }

}
