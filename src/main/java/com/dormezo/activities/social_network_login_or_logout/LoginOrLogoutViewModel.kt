/*
 * Runs a social-network login or logout on a background thread and publishes its progress as a
 * LoginState through stateLiveData. The observing activity reads isLoginRequested after SUCCESS to
 * tell whether the finished operation was a login or a logout.
 */
package com.dormezo.activities.social_network_login_or_logout

import android.app.Application
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.infra.BaseViewModel
import com.dormezo.utils.SNLoginManager
import kotlin.concurrent.thread

class LoginOrLogoutViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Null is the state before any request. ERROR is the only finished state that accepts a new
     * request.
     */
    enum class LoginState {
        IN_PROGRESS, SUCCESS, ERROR
    }

    val stateLiveData: MutableLiveData<LoginState> = MutableLiveData()

    /**
     * This is only meaningful after performLoginOrLogout has run. It defaults to false, so it
     * reads as logout before that.
     */
    val isLoginRequested: Boolean
        get() = this.login

    private var login = false

    @UiThread
    fun performLoginOrLogout(activity: AppCompatActivity, networkType: SocialNetworkType, login: Boolean, requestCode: Int) {
        val loginState = stateLiveData.value
        // A second call while one is running, or after one succeeded, is dropped. For example, the
        // activity calling again after re-creation does not start a duplicate login.
        if (loginState == LoginState.IN_PROGRESS || loginState == LoginState.SUCCESS) {
            return
        }

        this.login = login

        // The state is set synchronously on the UI thread before the thread starts. A call
        // arriving right after this one therefore already sees IN_PROGRESS.
        stateLiveData.value = LoginState.IN_PROGRESS

        thread {
            if (!login) {
                SNLoginManager.logout(networkType)
                // postValue is required here because setValue may only be called from the main
                // thread.
                stateLiveData.postValue(LoginState.SUCCESS)
                return@thread
            } else {
                val isLoginSuccess = SNLoginManager.login(networkType, activity, requestCode)
                val newLoginState = when {
                    isLoginSuccess -> LoginState.SUCCESS
                    else -> LoginState.ERROR
                }
                stateLiveData.postValue(newLoginState)
            }
        }
    }
}
