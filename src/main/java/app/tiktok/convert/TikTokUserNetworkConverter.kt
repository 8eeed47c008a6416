/*
 * Binds the shared TikTok conversion to plain TikTok users; its override only delegates to the
 * base.
 */
package app.tiktok.convert

import com.dormezo.sn_managers.tiktok.entities.TikTokUser
import com.dormezo.sync.sync_model.SocialNetwork

class TikTokUserNetworkConverter(deviceInsertTimestamp: Long) : BaseTikTokNetworkConverter<TikTokUser>(deviceInsertTimestamp) {
    override fun convertFirst(inputList: TikTokUser): SocialNetwork {
        return super.convertFirst(inputList)
    }
}
