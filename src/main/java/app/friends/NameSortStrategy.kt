package app.friends

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork

/** Matches contacts to [friends] of [networkType] by name. */
class NameSortStrategy(val friends: List<SocialNetwork>, val networkType: SocialNetworkType) : MatchStrategy() {
    override val matchType: MatchType
        get() = MatchType.NAME
}
