/*
 * Maps a TikTok user entity into a SocialNetwork sync record; only this direction works, as
 * convertSecond throws UnsupportedOperationException. convertFirst starts from the parent's
 * record, tags it TIKTOK, and copies username, names, id and the small image URL as thumbnail.
 */
package app.tiktok.convert

import app.callerid.convert.SocialNetworkConverter
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.tiktok.entities.TikTokUser
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SocialNetwork

abstract class BaseTikTokNetworkConverter<T : TikTokUser> : SocialNetworkConverter<T> {

  constructor(deviceInsertTimestamp: Long) : super(deviceInsertTimestamp)

  override fun convertSecond(socialNetwork: SocialNetwork): T {
    throw UnsupportedOperationException("not in use")
  }

  override fun convertFirst(user: T): SocialNetwork {
    val sn = super.convertFirst(user)
    sn.type = SocialNetworkType.TIKTOK
    sn.userName = user.getUserName()
    sn.bigPhoto = buildBigPhotoField(user)
    sn.setFirstName(user.getFirstName())
    sn.setLastName(user.getLastName())
    sn.setMiddleName(user.getMiddleName())
    sn.setId(user.getId())
    sn.thumbnail = user.getSmallImageUrl()

    return sn
  }

  /**
   * A null or empty big picture URL gives null, so bigPhoto holds no empty photo field.
   */
  private fun buildBigPhotoField(user: T): PhotoSyncField? {
    val bigImageUrl = user.getBigPictureUrl()
    return if (bigImageUrl == null || bigImageUrl.isEmpty()) {
      null
    } else
      PhotoSyncField(true, DataSource.TIKTOK, bigImageUrl)
  }
}
