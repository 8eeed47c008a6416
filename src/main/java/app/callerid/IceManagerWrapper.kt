/*
 * Forwards phone call events to a caller-ID manager. Each public entry point returns at once if
 * call UI was disallowed at construction, and otherwise posts work to a private worker thread. The
 * worker normalizes the number and looks up a theme off the main thread. It then posts manager
 * creation and the call callback to the main thread and waits on a latch until they finish.
 * Incoming and outgoing calls create a new manager in currentManager, and off-hook and finished
 * events go to whichever manager is current.
 */
package app.callerid

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.UiThread
import app.contacts.util.PhoneNumbers
import app.prefs.AppPreferences
import app.prefs.AppSettings
import com.dormezo.caller_id.BaseICEManager
import com.dormezo.caller_id.NoInterfaceICEManager
import com.dormezo.caller_id.StandardICEManager
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.FullScreenICEManager
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.caller_id.full_screen_caller_id.Theme
import java.util.concurrent.CountDownLatch

@SuppressLint("MissingPermission")
class IceManagerWrapper(context: Application) {
    companion object {
        /**
         * Evaluated on every access; both the during-call setting and registration must hold.
         */
        val isCallUiAllowed: Boolean
            get() = AppSettings.isDuringCallEnabledSetting() && AppPreferences.instance.isRegistered
    }

    private val app = context
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Started at construction; after quit() the thread stops and later posts to workerHandler are
     * not run.
     */
    private val workerThread = HandlerThread("ICEManagerWrapper").apply { start() }
    private val workerHandler = Handler(workerThread.looper)
    /**
     * Snapshot taken once, so changing the setting later has no effect on this instance.
     */
    private val enabled = isCallUiAllowed
    private var currentManager: BaseICEManager? = null

    /**
     * Stops the worker thread when the wrapper is garbage-collected.
     */
    protected fun finalize() {
        quit()
    }

    @UiThread
    fun onIncomingCall(context: Context, phoneNumber: String?) {
        if (!enabled)
            return

        workerHandler.post { handleIncomingCall(phoneNumber, context) }
    }

    @UiThread
    fun onOffHook(isOutgoingCall: Boolean) {
        if (!enabled)
            return

        workerHandler.post { handleOffHook(isOutgoingCall) }
    }

    @UiThread
    fun onOutgoingCall(context: Context, phoneNumber: String?) {
        if (!enabled)
            return

        workerHandler.post { handleOutgoingCall(phoneNumber, false, context) }
    }

    @UiThread
    fun onPhoneCallFinished() {
        if (!enabled)
            return

        workerHandler.post { handleCallFinished() }
    }

    fun quit() {
        workerThread.quitSafely()
    }

    private fun createManager(context: Context, theme: Theme?): BaseICEManager {
        // Falls back to the no-UI manager when the platform check refuses call UI. Otherwise only
        // a RemoteTheme gets the full-screen manager, and any other theme or null gets the
        // standard one.
        return if (!BaseICEManager.isAllowedToShowUiForPhoneCalls(context)) {
            NoInterfaceICEManager(context)
        } else
            when (theme) {
                is RemoteTheme -> FullScreenICEManager(context, theme)
                else -> StandardICEManager(context)
            }
    }

    private fun handleIncomingCall(phoneNumber: String?, context: Context) {
        // A null number skips normalization and theme lookup, so the theme is null and the
        // standard manager is used unless UI is refused.
        val normalizedPhone = phoneNumber?.let { PhoneNumbers.normalize(it) }
        val theme = normalizedPhone?.let {
            FullScreenCallerIdResourcesManager.getThemeForPhones(listOf(it))
        }

        // Block the worker thread until the manager has been created on the main thread
        val waitNotifier = CountDownLatch(1)
        mainHandler.post {
            dispatchIncomingCall(context, theme, normalizedPhone, waitNotifier)
        }
        // Because the worker waits here, an off-hook or finished event queued behind this call is
        // posted only after currentManager holds the new manager.
        waitNotifier.await()
    }

    private fun dispatchIncomingCall(
        context: Context,
        theme: Theme?,
        phoneNumber: String?,
        waitNotifier: CountDownLatch
    ) {
        val manager = createManager(context, theme)
        // Any earlier manager is replaced without being notified.
        currentManager = manager
        manager.onIncomingCall(phoneNumber)
        waitNotifier.countDown()
    }

    private fun handleOffHook(isOutgoingCall: Boolean) {
        mainHandler.post { dispatchOffHook(isOutgoingCall) }
    }

    private fun dispatchOffHook(isOutgoingCall: Boolean) {
        // Does nothing until an incoming or outgoing call has created a manager.
        currentManager?.onOffHook(isOutgoingCall)
    }

    private fun handleOutgoingCall(phoneNumber: String?, withTheme: Boolean, context: Context) {
        // Blank numbers count as unknown here, whereas on incoming calls a blank non-null string
        // is still normalized.
        val normalizedPhone = if (phoneNumber != null && !phoneNumber.isBlank()) {
            PhoneNumbers.normalize(phoneNumber)
        } else null
        val theme = normalizedPhone?.let {
            // onOutgoingCall passes false, so outgoing calls never get a theme and use the
            // standard or no-UI manager.
            if (withTheme)
                FullScreenCallerIdResourcesManager.getThemeForPhones(listOf(it))
            else null
        }

        val waitNotifier = CountDownLatch(1)
        mainHandler.post {
            dispatchOutgoingCall(context, theme, normalizedPhone, waitNotifier)
        }
        waitNotifier.await()
    }

    private fun dispatchOutgoingCall(
        context: Context,
        theme: Theme?,
        normalizedPhone: String?,
        waitNotifier: CountDownLatch
    ) {
        val manager = createManager(context, theme)
        currentManager = manager
        manager.onOutgoingCall(normalizedPhone)
        waitNotifier.countDown()
    }

    private fun handleCallFinished() {
        mainHandler.post { dispatchCallFinished() }
    }

    private fun dispatchCallFinished() {
        // currentManager is not cleared, so later off-hook or finished events still reach this
        // manager.
        currentManager?.onPhoneCallFinished()
    }
}
