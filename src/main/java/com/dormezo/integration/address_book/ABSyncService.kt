/*
 * Bound service exposing the binder of a single ContactsSyncAdapter that is kept in the companion
 * object across service instances.
 */
package com.dormezo.integration.address_book

import android.app.Service
import android.content.Intent
import android.os.IBinder
import contactsync.ContactsSyncAdapter

/**
 * Service used to synchronize contacts.
 */
class ABSyncService : Service() {
    /**
     * See [Service.onBind].
     */
    override fun onBind(intent: Intent): IBinder=syncAdapter!!.syncAdapterBinder

    /**
     * See [Service.onCreate].
     */
    override fun onCreate() {
        synchronized(sSyncAdapterLock) {
            // The adapter is created once under the lock; the !! in onBind depends on onCreate
            // having run first.
            if (syncAdapter == null)
                syncAdapter = ContactsSyncAdapter(applicationContext, true)
        }
    }

    companion object {
        private val sSyncAdapterLock = Any()
        private var syncAdapter: ContactsSyncAdapter? = null
    }
}
