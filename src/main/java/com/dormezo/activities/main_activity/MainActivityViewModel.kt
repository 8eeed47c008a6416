/*
 * Checks once per view model whether Google sign-in must be requested to cover missing scopes. The
 * check runs on a single-threaded background executor, and the answer is posted to
 * needGoogleLoginLiveData for the screen to observe.
 */
package com.dormezo.activities.main_activity

import android.app.Application

import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData

import com.dormezo.infra.BaseViewModel as BaseAndroidViewModel
import com.dormezo.sn_managers.gp.GooglePeopleAPIManager
import com.dormezo.syncmecore.concurrency.AppExecutors

import java.util.concurrent.Executor

class MainActivityViewModel(application: Application) : BaseAndroidViewModel(application) {

    val needGoogleLoginLiveData = MutableLiveData<Boolean>()
    private val executor: Executor = AppExecutors.singleThreadedExecutor

    private var isInitialized = false

    @UiThread
    fun init() {
        // Later calls do nothing, so at most one result is posted for each view model.
        if (isInitialized) return

        isInitialized = true

        executor.execute {
            val needToRequestMissingScopes = GooglePeopleAPIManager.needToRequestMissingScopes(applicationContext)
            needGoogleLoginLiveData.postValue(needToRequestMissingScopes)
        }
    }
}
