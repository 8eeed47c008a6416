package app.friends

import com.dormezo.general.enums.social_networks.SocialNetworkType
import mecard.sync.MatchThreadsCoordinator

/**
 * Runs the match strategies of one network, in order, and reports to the coordinator when done.
 */
class SyncTaskRunner(
    val strategies: MutableList<MatchStrategy>,
    val networkType: SocialNetworkType,
    private val coordinator: MatchThreadsCoordinator
) : Runnable {

    /** Match types in the order they are tried. */
    val matchTypes: List<MatchStrategy.MatchType>
        get() = strategies.map { it.matchType }

    override fun run() {
        coordinator.onRunnerStarted(networkType)
        try {
            coordinator.onStrategies(networkType, matchTypes)
        } finally {
            coordinator.onRunnerFinished(networkType)
        }
    }
}
