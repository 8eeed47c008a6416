package k5

import java.util.concurrent.atomic.AtomicLong

/**
 * Counts main-screen visits in this process, for the every-Nth-visit interstitial rule.
 */
object ScreenCounter {
    private val counter = AtomicLong(0)

    /** Counts this visit and returns the visits counted before it (0 on the first). */
    @JvmStatic
    fun count(): Long = counter.getAndIncrement()
}
