/*
 * triggerSync only calls FirstLaunchReporter().reportFirstLaunch(), on the caller's worker thread.
 */
package sync.trigger

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import app.launch.FirstLaunchReporter

class ContactsSyncTrigger {

    @SuppressLint("MissingPermission")
    @WorkerThread
    fun triggerSync() {
        FirstLaunchReporter().reportFirstLaunch()
    }
}
