/*
 * Logs every activity lifecycle callback to the crash reporter under the ACTIVITY_LIFECYCLE tag
 * and keeps a list of live activities. Created activities are pushed to the front and destroyed
 * ones removed, so saveActivityStack can record the current stack, newest first, as a crash-report
 * custom key.
 */
package app.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import lifecycle.LifecycleEvent
import app.report.CrashReporter
import app.util.DeviceUtils

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Index 0 is the most recently created activity still alive.
     */
    private val activities = ArrayList<Activity>()

    /**
     * Writes class names between braces: if Main then Detail were created, the key reads
     * {…Detail,…Main}; with no activities it is {}. A class without a canonical name shows as
     * null.
     */
    fun saveActivityStack() {
        val stringBuilder = StringBuilder("{")
        for (activity in activities) {
            // Separator only between entries
            if (stringBuilder.length > 1) stringBuilder.append(',')
            stringBuilder.append(activity.javaClass.canonicalName)
        }
        stringBuilder.append('}')
        val activityStack = stringBuilder.toString()
        CrashReporter.setCustomKey("ACTIVITY_STACK", activityStack)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val orientation = activity.resources.configuration.orientation
        CrashReporter.log("onActivityCreated: $activity orientation:$orientation heapMemStats:${DeviceUtils.heapMemStats(activity)}", "ACTIVITY_LIFECYCLE")
        // Inserted at the front so the loop in saveActivityStack goes from newest to oldest.
        activities.add(0, activity)
        if (savedInstanceState != null) {
            return
        }
        LifecycleEvent.ON_ACTIVITY_CREATED
    }

    override fun onActivityDestroyed(activity: Activity) {
        CrashReporter.log("onActivityDestroyed: $activity isChangingConfigurations?${activity.isChangingConfigurations}", "ACTIVITY_LIFECYCLE")
        activities.remove(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        CrashReporter.log("onActivityPaused: $activity", "ACTIVITY_LIFECYCLE")
    }

    override fun onActivityResumed(activity: Activity) {
        CrashReporter.log("onActivityResumed: $activity", "ACTIVITY_LIFECYCLE")
    }

    override fun onActivityStarted(activity: Activity) {
        CrashReporter.log("onActivityStarted: $activity", "ACTIVITY_LIFECYCLE")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        CrashReporter.log("onActivitySaveInstanceState: $activity outState.isEmpty()?${outState.isEmpty}", "ACTIVITY_LIFECYCLE")
    }

    override fun onActivityStopped(activity: Activity) {
        CrashReporter.log("onActivityStopped: $activity", "ACTIVITY_LIFECYCLE")
    }
}
