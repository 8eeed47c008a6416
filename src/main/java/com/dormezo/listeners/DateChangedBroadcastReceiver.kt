/*
 * Abstract receiver that calls onDateChanged only when the calendar day moves, keeping the last
 * seen day in curDate with its time cleared. register seeds curDate from the caller's date, then
 * listens for time, date and timezone changes. It also corrects a seed that is already stale.
 * registerOnResume adds a lifecycle observer that unregisters the receiver on the first pause, so
 * it is meant to be called again on each resume.
 */
package com.dormezo.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import java.util.Calendar

abstract class DateChangedBroadcastReceiver : BroadcastReceiver() {
    private var curDate = Calendar.getInstance()

    override fun onReceive(context: Context, intent: Intent) {
        val now = Calendar.getInstance()
        DateNameFormattingUtils.resetTime(now)
        // All three actions arrive here, but the callback runs only when areOfSameDate reports a
        // different day, so a timezone change within the same day is ignored.
        if (DateNameFormattingUtils.areOfSameDate(now, curDate)) {
            //date didn't change
            return
        }

        val prevDate = curDate.clone() as Calendar
        curDate = now
        onDateChanged(prevDate, curDate)
    }

    fun register(context: Context, date: Calendar) {
        curDate = date.clone() as Calendar
        DateNameFormattingUtils.resetTime(curDate)

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        //ensure you always start from the correct date
        val now = Calendar.getInstance()
        DateNameFormattingUtils.resetTime(now)
        // This catches a day that changed before registration, which no broadcast would report.
        // For example, a screen seeded with yesterday's date but registered after midnight gets
        // onDateChanged at once.
        if (!DateNameFormattingUtils.areOfSameDate(now, curDate)) {
            val prevDate = curDate.clone() as Calendar
            curDate = now

            onDateChanged(prevDate, curDate)
        }
    }

    fun registerOnResume(activity: AppCompatActivity, date: Calendar, fragment: Fragment? = null) {
        register(activity, date)
        val lifecycle = fragment?.lifecycle ?: activity.lifecycle
        lifecycle.addObserver(UnregisterOnPauseObserver(lifecycle, activity, this))
    }

    private class UnregisterOnPauseObserver(
        private val lifecycle: Lifecycle,
        private val activity: AppCompatActivity,
        private val receiver: DateChangedBroadcastReceiver
    ) : DefaultLifecycleObserver {

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            // Removing itself means only the observer added by the next registerOnResume reacts to
            // a later pause, so unregisterReceiver runs once per registration.
            lifecycle.removeObserver(this)
            activity.unregisterReceiver(receiver)
        }
    }

    abstract fun onDateChanged(previousDate: Calendar, newDate: Calendar)
}
