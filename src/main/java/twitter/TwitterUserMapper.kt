/*
 * Builds friend user objects from sync network records, copying names, the uid, picture fields and
 * the first email. The list version maps each record in order.
 */
package twitter

import app.sync.model.SyncNetwork
import com.dormezo.sn_managers.tw.entities.TWFriendUser

object TwitterUserMapper {
	fun toTwitterFriend(networkObject: SyncNetwork): TWFriendUser {
		val twitterUser = TWFriendUser().apply {
			networkObject.profilePictureUrl?.let {
				setBigPictureUrl(it)
			}
			setFirstName(networkObject.firstName)
			setLastName(networkObject.lastName)
			setIdStr(networkObject.socialNetworkUid)
			setSmallPictureUrl(networkObject.profilePictureId)
			networkObject.emails?.let {
				if (it.isNotEmpty()) {
					// This takes the first email in the collection's iteration order; a null or
					// empty collection leaves the email unset.
					setEmail(it.elementAt(0))
				}
			}
		}

		// The populated instance is passed to the TWFriendUser constructor, and the new object is
		// returned.
		return TWFriendUser(twitterUser)
	}

	fun toTwitterFriends(networkObjects: List<SyncNetwork>): ArrayList<TWFriendUser> {
		return arrayListOf<TWFriendUser>().apply {
			networkObjects.forEach {
				add(toTwitterFriend(it))
			}
		}
	}
}
