/*
 * Binds the shared TikTok conversion to friend users; convertFirst adds nothing beyond the base
 * mapping.
 */
package app.tiktok.convert

import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser
import com.dormezo.sync.sync_model.SocialNetwork

class TikTokFriendNetworkConverter(deviceInsertTimestamp: Long) : BaseTikTokNetworkConverter<TikTokFriendUser>(deviceInsertTimestamp) {
    override fun convertFirst(inputList: TikTokFriendUser): SocialNetwork {
        return super.convertFirst(inputList)
    }
}
