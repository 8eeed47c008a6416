package com.dormezo.utils

import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.sync.manager.SocialNetworkManagers
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmecore.log.ErrorLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Logs social networks in and out and tells listeners, on the calling thread, about each change.
 */
object SNLoginManager {

    interface ISNLoginListener {
        fun onLogin(networkType: SocialNetworkType)

        fun onLogout(networkType: SocialNetworkType)
    }

    private val listeners = CopyOnWriteArrayList<ISNLoginListener>()

    fun addListener(listener: ISNLoginListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ISNLoginListener) {
        listeners.remove(listener)
    }

    /**
     * Blocks until the network's login flow ends; true when the network is then active.
     */
    @WorkerThread
    @JvmOverloads
    fun login(networkType: SocialNetworkType, activity: FragmentActivity, requestCode: Int = 0): Boolean {
        try {
            SocialNetworkManagers.loginAndWait(networkType, activity, requestCode)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        val isLoggedIn = SocialNetworkManagers.isManagerActive(networkType)
        if (isLoggedIn) {
            listeners.forEach { it.onLogin(networkType) }
        }
        return isLoggedIn
    }

    @WorkerThread
    fun logout(networkType: SocialNetworkType) {
        SocialNetworkManagers.getManager(networkType)?.logout()
        listeners.forEach { it.onLogout(networkType) }
    }
}
