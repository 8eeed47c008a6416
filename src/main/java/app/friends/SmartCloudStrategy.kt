package app.friends

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sync.sync_model.SocialNetwork

/** Matches contacts to [friends] of [networkType] through the server, using [provider] for details. */
class SmartCloudStrategy(
    val provider: IManagerInfoProvider,
    val friends: List<SocialNetwork>,
    val networkType: SocialNetworkType
) : MatchStrategy() {
    override val matchType: MatchType
        get() = MatchType.SMART_CLOUD
}
