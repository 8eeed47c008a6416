/*
 * Turns a sync Match into a SyncNetwork. The match's network type is first written onto its own
 * social network, which SocialNetworkToDtoConverter then converts. The match source number is then
 * stored on the result as a string. The reverse direction throws.
 */
package app.callerid.convert

import app.sync.model.SyncNetwork
import com.google.gdata.util.NotImplementedException
import com.dormezo.sync.sync_model.Match

class MatchConverter : BidirectionalConverter<Match, SyncNetwork>() {

    override fun convertFirst(match: Match): SyncNetwork {
        val socialNetwork = match.socialNetwork
        val match2DTOConverter = SocialNetworkToDtoConverter()
        socialNetwork.type = match.networkType

        val syncNetworkDTO = match2DTOConverter.convertFirst(socialNetwork!!)
        syncNetworkDTO.setMatchSource(match.matchSource.sourceNum.toString())

        return syncNetworkDTO
    }

    override fun convertSecond(networkObject: SyncNetwork): Match {
        throw NotImplementedException("")
    }
}
