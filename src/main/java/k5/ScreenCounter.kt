package k5

import java.util.concurrent.atomic.AtomicLong

/**
 * Counts main- and search-screen visits in this process, each apart, for the every-Nth-visit
 * interstitial rule.
 */
object ScreenCounter {
    private val counter = AtomicLong(0)
    private val searchCounter = AtomicLong(0)

    /** Counts this visit and returns the visits counted before it (0 on the first). */
    @JvmStatic
    fun count(): Long = counter.getAndIncrement()

    /** The same for search-screen visits. */
    @JvmStatic
    fun countSearch(): Long = searchCounter.getAndIncrement()
}
