/*
 * Matching strategy that reports the PHONE match type and is built from a manager info provider
 * and a list of SocialNetwork friends.
 */
package app.friends

import com.dormezo.sn_managers.base.api.IManagerInfoProvider
import com.dormezo.sync.sync_model.SocialNetwork

class PhoneMatchStrategy(private val snManagerInfoProvider: IManagerInfoProvider, private val friends: List<SocialNetwork>) :
    MatchStrategy() {
    override val matchType: MatchType
        get() = MatchType.PHONE
}
