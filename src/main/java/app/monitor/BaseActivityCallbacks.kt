/*
 * Implements every activity lifecycle callback as an empty method, so a subclass overrides only
 * the callbacks it needs and can still be registered with the application directly.
 */
package app.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.annotation.UiThread

/**
 * Abstract although it declares no abstract members, so it must be subclassed.
 */
abstract class BaseActivityCallbacks : Application.ActivityLifecycleCallbacks {
    @UiThread
    override fun onActivityPaused(activity: Activity) {
    }

    @UiThread
    override fun onActivityStarted(activity: Activity) {
    }

    @UiThread
    override fun onActivityDestroyed(activity: Activity) {
    }

    @UiThread
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    @UiThread
    override fun onActivityStopped(activity: Activity) {
    }

    @UiThread
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    @UiThread
    override fun onActivityResumed(activity: Activity) {
    }
}
