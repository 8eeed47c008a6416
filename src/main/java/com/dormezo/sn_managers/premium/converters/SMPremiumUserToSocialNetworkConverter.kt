/*
 * SMPremiumLogic's provider applies this converter to cached premium friends to feed phone
 * matching. Each call builds a new SocialNetwork and only reads from the input. The phone appears
 * twice in the result: once as the id and once as a MOBILE phone field with source SM_PREMIUM.
 * Every entry is marked as a friend.
 */
package com.dormezo.sn_managers.premium.converters

import app.callerid.convert.BidirectionalConverter
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.premium.BrataLorManager.SMPremiumFriend
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.Phone
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.types.PhoneTypeUtils

/**
 * A premium (server) photo entry as a SYNC_PREMIUM network: the phone is its id and its only
 * phone, the name is split into parts, the url is the photo. One-way.
 */
class SMPremiumUserToSocialNetworkConverter : BidirectionalConverter<SMPremiumFriend, SocialNetwork>() {

    override fun convertFirst(input: SMPremiumFriend): SocialNetwork {
        val sn = SocialNetwork()
        sn.type = SocialNetworkType.SYNC_PREMIUM
        sn.setId(input.phone)
        sn.setIsFriend(true)
        // A null name skips the whole block, so first, middle and last names stay unset instead of
        // blank.
        input.name?.let { NamesHelper.generateContactName(it) }?.let {
            sn.setFirstName(it.firstName)
            sn.setMiddleName(it.middleName)
            sn.setLastName(it.lastName)
        }
        sn.phones = arrayListOf(PhoneSyncField(true, DataSource.SM_PREMIUM, Phone(input.phone, PhoneTypeUtils.PhoneType.MOBILE)))
        val url = input.url
        // A null or empty url leaves both photo fields unset; otherwise the same url fills both
        // the thumbnail and the big photo.
        if (!url.isNullOrEmpty()) {
            sn.thumbnail = url
            sn.bigPhoto = PhotoSyncField(true, DataSource.SM_PREMIUM, url)
        }
        return sn
    }

    override fun convertSecond(input: SocialNetwork): SMPremiumFriend {
        // Throws for every input; only the premium-friend to SocialNetwork direction works.
        throw UnsupportedOperationException("not in use")
    }
}
