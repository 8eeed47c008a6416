package com.dormezo.job_task.missed_call_reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import bravetia.BraveTiaScheduler
import com.dormezo.syncmecore.concurrency.SyncExecutors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registered by BraveTiaWorker while it waits with the screen off. On the first screen-on it
 * fires any reminder time that came due meanwhile; later screen-ons are ignored.
 * The caller unregisters it with Context.unregisterReceiver.
 */
class PowerOnOnceBroadcastReceiver(context: Context) : BroadcastReceiver() {
    private val appContext = context.applicationContext
    private val handled = AtomicBoolean(false)

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_SCREEN_ON || !handled.compareAndSet(false, true)) {
            return
        }
        SyncExecutors.computeExecutor.execute {
            if (BraveTiaScheduler.isReminderEnabled(appContext)) {
                BraveTiaScheduler.showReminderNow(appContext, true)
            }
        }
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_ON))
    }
}
