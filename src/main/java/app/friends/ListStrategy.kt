package app.friends

import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork

/** Offers the whole [friends] list of [networkType] for matching; reports the default type. */
class ListStrategy(val networkType: SocialNetworkType, val friends: List<SocialNetwork>) : MatchStrategy()
