/*
 * Used by several threads during one sync. Each runner adds its network when it starts and removes
 * it when it finishes. awaitAll() waits on the shared lock until the running set is empty. The
 * match types each network chose are kept for later lookup.
 */
package mecard.sync

import app.friends.MatchStrategy
import com.dormezo.general.enums.social_networks.SocialNetworkType
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks the per-network match runners of one sync so the caller can wait for all of them.
 */
class MatchThreadsCoordinator {
    /**
     * A set, so the same network added twice counts once and is removed by one finish.
     */
    private val running: MutableSet<SocialNetworkType> = ConcurrentHashMap.newKeySet()
    private val strategiesByNetwork = ConcurrentHashMap<SocialNetworkType, List<MatchStrategy.MatchType>>()
    private val lock = Object()

    fun onRunnerStarted(networkType: SocialNetworkType) {
        running.add(networkType)
    }

    fun onStrategies(networkType: SocialNetworkType, matchTypes: List<MatchStrategy.MatchType>) {
        // A second call for the same network replaces the earlier list.
        strategiesByNetwork[networkType] = matchTypes
    }

    fun onRunnerFinished(networkType: SocialNetworkType) {
        running.remove(networkType)
        // Wakes awaitAll() so it checks the set again. The removal above happens first, so the
        // waiter sees it.
        synchronized(lock) { lock.notifyAll() }
    }

    fun getMatchTypes(networkType: SocialNetworkType): List<MatchStrategy.MatchType>? = strategiesByNetwork[networkType]

    fun isRunning(): Boolean = running.isNotEmpty()

    /** Blocks until no runner is active. */
    @Throws(InterruptedException::class)
    fun awaitAll() {
        synchronized(lock) {
            // The loop checks again after each wake-up, because other runners may still be active.
            while (running.isNotEmpty()) lock.wait()
        }
    }
}
