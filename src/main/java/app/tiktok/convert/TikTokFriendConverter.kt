/*
 * Builds TikTokFriendUser entities from SyncNetwork records, one per record in input order,
 * copying names, uid, picture fields and the first email when present.
 */
package app.tiktok.convert

import app.sync.model.SyncNetwork
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser

object TikTokFriendConverter {
    fun toTikTokFriendUser(networkObject: SyncNetwork): TikTokFriendUser {
        val user = TikTokFriendUser()

        networkObject.profilePictureUrl?.let {
            user.setBigPictureUrl(it)
        }
        user.setFirstName(networkObject.firstName)
        user.setLastName(networkObject.lastName)
        // A null socialNetworkUid throws here and aborts converting the whole list.
        user.setId(networkObject.socialNetworkUid!!)
        user.setSmallPictureUrl(networkObject.profilePictureId)

        val emails = networkObject.emails
        if (emails != null && !emails.isEmpty()) {
            user.setEmail(emails[0])
        }

        return user
    }

    fun toTikTokFriendUsers(networkObjects: List<SyncNetwork>): ArrayList<TikTokFriendUser> {
        val users = ArrayList<TikTokFriendUser>()

        for (networkObject in networkObjects) {
            users.add(toTikTokFriendUser(networkObject))
        }

        return users
    }
}
