package com.dormezo.sn_managers.gp.other_contacts_sync

import androidx.annotation.WorkerThread
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.gp.GoogleOtherContactFetchManager
import com.dormezo.sn_managers.gp.GooglePeopleAPIManager
import com.dormezo.sn_managers.gp.entities.GPFriendUser
import com.dormezo.sn_managers.gp.entities.GPUser
import converter.GPUserConverter

/**
 * The GMAIL network: the Google account's "other contacts" (people the user emailed), which the
 * Google+ manager fetches into its cache. Same Google login as that manager.
 */
object GoogleOtherContactsManager : GooglePeopleAPIManager() {

    override fun getNetworkType() = SocialNetworkType.GMAIL

    /** Cached other contacts with an email or phone, as friends; null when none were fetched yet. */
    @get:WorkerThread
    override val friends: ArrayList<GPFriendUser>? get() {
        val otherContacts = GoogleOtherContactFetchManager.getOtherContactsFromCache(GooglePeopleAPIManager.INSTANCE.cache)
            ?: return null
        val converter = GPUserConverter(managerResources, GPUserConverter.ConversionPurpose.OtherContactsForUploading)
        val friends = ArrayList<GPFriendUser>(otherContacts.size)
        for (otherContact in otherContacts) {
            if (otherContact.emails.isNullOrEmpty() && otherContact.phoneNumbers.isNullOrEmpty()) {
                continue
            }
            converter.convert(otherContact.toPerson(), GPFriendUser::class.java)?.let { friends.add(it) }
        }
        return friends
    }

    /** The other contacts among friends whose id is in userIds. */
    @WorkerThread
    override fun getBasicDataForGPUsers(userIds: List<String>): List<GPUser> =
        friends?.filter { userIds.contains(it.id) } ?: emptyList()
}
