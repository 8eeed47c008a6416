package com.dormezo.sync.utils

import com.dormezo.sync.sync_model.SocialNetwork
import socialnetwork.SocialNetworkSelector

object SocialNetworkUtils {
    /**
     * The network whose type comes first in the default network order; null when none matches.
     */
    @JvmStatic
    fun getDefaultNetwork(socialNetworks: Collection<SocialNetwork>?): SocialNetwork? {
        if (socialNetworks.isNullOrEmpty()) return null
        return SocialNetworkSelector.getNetworksForField(null)
            .firstNotNullOfOrNull { type -> socialNetworks.firstOrNull { it.type == type } }
    }
}
