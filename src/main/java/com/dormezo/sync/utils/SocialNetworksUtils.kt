package com.dormezo.sync.utils

import com.dormezo.sync.sync_model.SocialNetwork
import socialnetwork.SocialNetworkSelector

object SocialNetworksUtils {
    /**
     * The network whose type comes first in the primary network order; null when none matches.
     */
    @JvmStatic
    fun findPrimaryNetwork(socialNetworks: Collection<SocialNetwork>?): SocialNetwork? =
        if (socialNetworks.isNullOrEmpty()) null else SocialNetworkSelector.findPrimaryNetwork(socialNetworks)
}
