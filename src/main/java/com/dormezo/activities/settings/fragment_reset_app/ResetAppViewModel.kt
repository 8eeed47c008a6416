/*
 * Resets the app in three ordered steps: remove the account on the server, remove the local
 * account through AccountManager, then clear application user data. Each step begins only after
 * the previous one succeeded. State is published as ResetState through a MutableLiveData that is
 * only written on the main thread, so the server call runs on a background executor and posts its
 * result back. retry() maps the current state to the step to restart from, so a failure never
 * repeats completed steps.
 */
package com.dormezo.activities.settings.fragment_reset_app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.util.runOnMainThread
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.PhoneUtil
import com.dormezo.web_services.smartcloud.SMServicesFacade

class ResetAppViewModel(private val applicationContext: Application) : AndroidViewModel(applicationContext) {
    /**
     * Starting at IDLE makes the first retry() begin at server removal.
     */
    private val state = MutableLiveData<ResetState>(ResetState.IDLE)
    private val executor = AsyncTaskManager(1, 1, 60)
    val liveData: MutableLiveData<ResetState>
        get() = state

    /**
     * IDLE and the error values are resting states that retry() restarts from; the two REMOVING
     * values mean a step is running.
     */
    enum class ResetState {
        IDLE,
        REMOVING_SERVER_ACCOUNT,
        ERROR_WHILE_REMOVING_ACCOUNT_ON_SERVER,
        ERROR_NO_INTERNET,
        REMOVING_LOCAL_ACCOUNT,
        UNKNOWN_ERROR_WHILE_REMOVING_LOCAL_ACCOUNT,
        UNKNOWN_ERROR_WHILE_RESETTING_APP
    }

    @UiThread
    private fun clearAppData() {
        // Only a false result is recorded; on success no state is set here. retry() then repeats
        // this call alone.
        val didSucceed = ContextCompat.getSystemService(applicationContext.applicationContext, ActivityManager::class.java)!!.clearApplicationUserData()
        if (!didSucceed) {
            state.value = ResetState.UNKNOWN_ERROR_WHILE_RESETTING_APP
        }
    }

    /**
     * Returns the first account of the given type visible to this package with the given name; any
     * exception becomes null, which callers treat as no account.
     */
    private fun findLocalAccount(accountManager: AccountManager): Account? = try {
        accountManager.getAccountsByTypeForPackage("com.dormezo.contacts", applicationContext.packageName)
                .firstOrNull { it.name == "Sync.ME" }
    } catch (t: Throwable) {
        null
    }

    @UiThread
    private fun removeServerAccount() {
        state.value = ResetState.REMOVING_SERVER_ACCOUNT

        // The network call runs off the main thread; the outcome is handed back via
        // runOnMainThread because state.value must be set there.
        executor.submitRunnable {
            val successRemovalOfAccountOnServer = try {
                val response = SMServicesFacade.INSTANCE.getGeneralService().removeAccount()
                // A null response counts as failure, the same as a thrown exception.
                response != null && response.isSuccess
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            runOnMainThread {
                // Success chains straight into local removal, and the return skips the assignment
                // below; on failure, no connectivity yields ERROR_NO_INTERNET and anything else
                // yields the server error.
                val orthogonalState = if (successRemovalOfAccountOnServer) {
                    //server account removed successfully, now remove local account
                    removeLocalAccount()
                    return@runOnMainThread
                } else if (!PhoneUtil.isInternetOn(applicationContext)) {
                    ResetState.ERROR_NO_INTERNET
                } else {
                    ResetState.ERROR_WHILE_REMOVING_ACCOUNT_ON_SERVER
                }

                state.value = orthogonalState
            }
        }
    }

    @UiThread
    private fun removeLocalAccount() {
        state.value = ResetState.REMOVING_LOCAL_ACCOUNT

        val accountManager = AccountManager.get(applicationContext)
        val account = findLocalAccount(accountManager)

        if (account != null) {

            // From API 22 removal is synchronous; older versions use the callback form, delivered
            // on the main looper so state is still set on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                val success = accountManager.removeAccountExplicitly(account)
                // A false result is only an error if the account still exists. For example, false
                // with the account already gone proceeds to clearAppData().
                val successUnknownError = !success && findLocalAccount(accountManager) != null
                if (successUnknownError) {
                    state.value = ResetState.UNKNOWN_ERROR_WHILE_REMOVING_LOCAL_ACCOUNT
                } else {
                    clearAppData()
                }

            } else {

                accountManager.removeAccount(account, { future ->
                    val result = future.result

                    // Same rule as the synchronous branch: proceed if removal reported success or
                    // the account can no longer be found.
                    if (result || findLocalAccount(accountManager) == null) {
                        clearAppData()
                    } else {
                        state.value = ResetState.UNKNOWN_ERROR_WHILE_REMOVING_LOCAL_ACCOUNT
                    }
                }, Handler(Looper.getMainLooper()))

            }
        } else {
            //account not found - clear up either way
            clearAppData()
        }
    }

    @UiThread
    fun retry() {
        // In-progress states do nothing, so repeated taps cannot start a second run.
        when (state.value) {
            null,

            ResetState.IDLE,
            ResetState.ERROR_WHILE_REMOVING_ACCOUNT_ON_SERVER,
            ResetState.ERROR_NO_INTERNET -> removeServerAccount()

            ResetState.UNKNOWN_ERROR_WHILE_REMOVING_LOCAL_ACCOUNT -> removeLocalAccount()

            ResetState.UNKNOWN_ERROR_WHILE_RESETTING_APP -> clearAppData()

            // already in progress
            ResetState.REMOVING_SERVER_ACCOUNT,
            ResetState.REMOVING_LOCAL_ACCOUNT -> {
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Stops the executor's queued or running server removal once this view model is discarded.
        executor.cancelAll(true)
    }
}
