package sync

import androidx.annotation.WorkerThread
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sync.sync_model.Match
import com.dormezo.sync.sync_model.SyncContactHolder

/**
 * Refreshes the matched social network profiles of contacts with fresh data from a network.
 */
object DataSourceUpdater {
    /**
     * Asks provider for the current data of every profile the holders matched on its network and
     * replaces each such match's profile; profiles the network no longer returns are kept.
     */
    @JvmStatic
    @WorkerThread
    fun updateDataSource(holders: List<SyncContactHolder>, provider: IManagerInfoProvider) {
        val networkType = provider.networkType
        val matchesByHolder = holders.associateWith { holder ->
            ArrayList(holder.matchedNetworks).filter { it.networkType == networkType }
        }
        val ids = HashMap<String, Int>()
        for (match in matchesByHolder.values.flatten()) {
            match.socialNetwork.uId?.let { uid -> if (uid !in ids) ids[uid] = ids.size }
        }
        if (ids.isEmpty()) return

        val freshProfiles = provider.doBasicInfoForIDs(ids, null).associateBy { it.uId }
        for ((holder, matches) in matchesByHolder) {
            for (match in matches) {
                val fresh = freshProfiles[match.socialNetwork.uId] ?: continue
                holder.updateMatchByType(Match(fresh, match.networkType, match.matchSource))
            }
        }
    }
}
