package com.dormezo.activities.sync.fragment.state

import android.os.Handler
import android.os.Looper
import com.dormezo.activities.sync.fragment.fragment_sync.SyncFragment

/**
 * A state of the sync screen: what the sync button and the back key do in it. Back asks to be
 * pressed twice: the first press shows the tap-again message, a second one within the delay runs
 * actionTwo (stop the sync unless a state sets another action).
 */
abstract class SyncFragmentState(val syncFragment: SyncFragment) {

    /** Two presses within [delayMillis] run [actionTwo]; one press runs [actionOne]. */
    class DelayedDoubleTapComponent(private val delayMillis: Long, var actionOne: () -> Unit, var actionTwo: () -> Unit) {
        private val handler = Handler(Looper.getMainLooper())
        private var firstTapAt = 0L
        var onTimeout: () -> Unit = {}

        fun tap() {
            val now = System.currentTimeMillis()
            handler.removeCallbacksAndMessages(null)
            if (firstTapAt != 0L && now - firstTapAt <= delayMillis) {
                firstTapAt = 0L
                onTimeout()
                actionTwo()
            } else {
                firstTapAt = now
                actionOne()
                handler.postDelayed({
                    firstTapAt = 0L
                    onTimeout()
                }, delayMillis)
            }
        }
    }

    val backToExitDelayedDoubleTapComponent = DelayedDoubleTapComponent(
        BACK_DELAY_MILLIS,
        { syncFragment.setShowTapAgainMessage(true) },
        { syncFragment.stopSync() },
    ).apply { onTimeout = { syncFragment.setShowTapAgainMessage(false) } }

    abstract fun applyState()

    abstract fun onActivityCreated()

    abstract fun onSyncButtonSingleTap()

    /** Back is always consumed here: it stops the sync only when pressed twice. */
    open fun onBackPressed(): Boolean {
        backToExitDelayedDoubleTapComponent.tap()
        return true
    }

    companion object {
        private const val BACK_DELAY_MILLIS = 2500L
    }
}
