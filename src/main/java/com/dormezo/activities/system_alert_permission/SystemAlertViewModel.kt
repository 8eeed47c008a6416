package com.dormezo.activities.system_alert_permission

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dormezo.utils.SystemAlertWindowPermissionUtil

/**
 * Watches the overlay permission while the user is in the system settings. Android 8.0 may
 * report it late, so the state is polled until it is granted or the time is up.
 */
class SystemAlertViewModel(application: Application) : AndroidViewModel(application) {

    enum class PermissionState {
        Idle, Monitoring, GrantedPermission, NotGrantedPermission
    }

    private val handler = Handler(Looper.getMainLooper())
    private val state = MutableLiveData(PermissionState.Idle)
    private var monitoringEndTime = 0L

    val permissionState: LiveData<PermissionState>
        get() = state

    private val pollRunnable = object : Runnable {
        override fun run() {
            when {
                SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(getApplication()) ->
                    state.value = PermissionState.GrantedPermission
                SystemClock.elapsedRealtime() >= monitoringEndTime ->
                    state.value = PermissionState.NotGrantedPermission
                else -> handler.postDelayed(this, POLL_INTERVAL_MS)
            }
        }
    }

    /** The user is sent to the settings screen; watch for a minute. */
    fun startMonitoring() = monitor(START_MONITORING_MS)

    /** Back from settings without the permission; look a few more seconds. */
    fun retryMonitoring() = monitor(RETRY_MONITORING_MS)

    /** The caller saw the permission granted and moves on itself, so only the polling stops. */
    fun onPermissionGranted() {
        handler.removeCallbacks(pollRunnable)
    }

    private fun monitor(durationMs: Long) {
        handler.removeCallbacks(pollRunnable)
        monitoringEndTime = SystemClock.elapsedRealtime() + durationMs
        state.value = PermissionState.Monitoring
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS)
    }

    override fun onCleared() {
        handler.removeCallbacks(pollRunnable)
    }

    private companion object {
        const val POLL_INTERVAL_MS = 500L
        const val START_MONITORING_MS = 60_000L
        const val RETRY_MONITORING_MS = 5_000L
    }
}
