/*
 * Base activity that decides in onCreate whether a subclass continues through
 * onCreateWithAllPermissionsGiven or is torn down through onCreateWithSomePermissionsDenied.
 * Subclasses steer that check by overriding getRequiredPermissionsGroups and
 * isSystemAlertPermissionRequired. It forces left-to-right layout on the window and on any toolbar
 * passed to setSupportActionBar. It records whether state has been saved since the last resume.
 * While started, it listens for the invalid-access-token event and restarts at the splash screen
 * when it arrives. It can also let content draw into a display cutout and hand the cutout to a
 * listener.
 */
package com.dormezo.utils.analytics

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import app.events.EventBus
import app.event.AppEventType
import com.dormezo.activities.SplashActivity
import com.dormezo.syncmeapp.R
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import permissions.PermissionGroup
import permissions.PermissionHelper
import java.util.EnumSet

abstract class TrackableBaseActionBarActivity : AppCompatActivity {
    private var toolbar: Toolbar? = null

    /**
     * True from onSaveInstanceState until the next onResume, so a reader can tell whether state
     * was saved since the activity last resumed.
     */
    var hasCalledOnSaveInstanceState = false

    /**
     * Active only between onStart and onStop. When the event arrives, it finishes this activity
     * and those below it in the task, starts SplashActivity, and shows the toast through the
     * application context.
     */
    private val invalidAccessTokenEventListener = EventBus.EventListener {
        finishAffinity()
        startActivity(Intent(this@TrackableBaseActionBarActivity, SplashActivity::class.java))
        Toast.makeText(applicationContext, R.string.global_invalid_token_message, Toast.LENGTH_LONG).show()
    }

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Returns a list of required system permission groups. This activity will not be created until all permissions granted
     * OR [onCreateWithSomePermissionsDenied] is called if 1 or more of them denied
     */
    protected open fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? {
        return null
    }

    @UiThread
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In a right-to-left configuration only the layout direction is overridden. Resources and
        // strings still follow the locale.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            //set to LTR
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

        // Because && binds tighter than ||, the denied path runs when the overlay permission is
        // required but not granted, or when any required group is missing. If
        // isSystemAlertPermissionRequired returns false, only the group check decides.
        if (isSystemAlertPermissionRequired() && !SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(this) || !PermissionHelper.hasAllGroupPermissions(this, getRequiredPermissionsGroups())) {
            onCreateWithSomePermissionsDenied(savedInstanceState)
        } else {
            onCreateWithAllPermissionsGiven(savedInstanceState)
        }
    }

    /**
     * Returning true makes the overlay permission part of the check in onCreate.
     */
    protected open fun isSystemAlertPermissionRequired(): Boolean {
        return false
    }

    @UiThread
    protected open fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        //do nothing, children implements it only if necessary
    }

    @UiThread
    protected open fun onCreateWithSomePermissionsDenied(savedInstanceState: Bundle?) {
        //when all permissions denied/some denied, destroy all existing fragments
        val existingFragments = supportFragmentManager.fragments
        // Removes any fragments that super.onCreate restored from saved state, all in one
        // transaction, before finishing. The local supportFragmentManager holds that transaction
        // and shadows the property.
        if (existingFragments.isNotEmpty()) {
            val supportFragmentManager = supportFragmentManager.beginTransaction()
            existingFragments.forEach { fragment -> supportFragmentManager.remove(fragment) }
            supportFragmentManager.commit()
        }

        //kill the activity
        Toast.makeText(this, R.string.some_permissions_are_missing, Toast.LENGTH_SHORT).show()
        finish()
    }

    @UiThread
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Without a declared parent, the parent intent is null and it falls back to back
                // navigation. Otherwise SINGLE_TOP lets an existing parent at the top take the
                // intent instead of being recreated.
                val upIntent = NavUtils.getParentActivityIntent(this)
                if (upIntent == null) {
                    onBackPressed()
                } else {
                    NavUtils.navigateUpTo(this, upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @UiThread
    override fun onSaveInstanceState(outState: Bundle) {
        // Set before super so the flag is already true while the superclass saves state.
        hasCalledOnSaveInstanceState = true
        super.onSaveInstanceState(outState)
    }

    @UiThread
    override fun onStart() {
        super.onStart()

        // Paired with the unregister in onStop, so the listener is registered only while the
        // activity is started.
        EventBus.register(invalidAccessTokenEventListener, AppEventType.INVALID_ACCESS_TOKEN)
    }

    @UiThread
    override fun onResume() {
        super.onResume()

        hasCalledOnSaveInstanceState = false
    }

    @UiThread
    override fun onStop() {
        super.onStop()

        EventBus.unregister(invalidAccessTokenEventListener)
    }

    /**
     * listener for the [View.setOnApplyWindowInsetsListener] set on the root View method to handle notch display cutout on P devices
     */
    fun interface OnNotchDisplayCutoutDetectedListener {
        @TargetApi(Build.VERSION_CODES.P)
        fun onNotchDisplayCutoutDetected(contentView: View, displayCutout: DisplayCutout)
    }

    /**
     * Pads the content view by the cutout's safe insets on all four sides, which keeps content
     * inside the unobstructed area.
     */
    class PaddingSolutionOnNotchDisplayCutoutDetectedListener : OnNotchDisplayCutoutDetectedListener {
        @TargetApi(Build.VERSION_CODES.P)
        override fun onNotchDisplayCutoutDetected(contentView: View, displayCutout: DisplayCutout) {
            contentView.setPadding(displayCutout.safeInsetLeft, displayCutout.safeInsetTop, displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    protected fun setEnableDrawInUnsafeAreas(listener: OnNotchDisplayCutoutDetectedListener?) {
        // Below API 28 the window is left as it is and the listener is never installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        // SHORT_EDGES lets the window extend into the cutout along the short edges of the screen.
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        if (listener != null) {
            val view = findViewById<View>(android.R.id.content)
            // The listener runs only when the insets carry a cutout. The insets are then consumed:
            // fully from API 30, and only the cutout part before that, so child views do not
            // receive them again.
            view.setOnApplyWindowInsetsListener { _, insets ->
                insets.displayCutout?.let { listener.onNotchDisplayCutoutDetected(view, it) }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowInsets.CONSUMED else insets.consumeDisplayCutout()
            }
        }
    }

    @UiThread
    override fun setSupportActionBar(toolbar: Toolbar?) {
        this.toolbar = toolbar

        // The same left-to-right override as in onCreate, applied to the toolbar before it is
        // installed.
        if (toolbar != null && resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            //set to LTR
            toolbar.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        super.setSupportActionBar(toolbar)
    }
}
