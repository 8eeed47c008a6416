/*
 * Turns a sync-model SocialNetwork into a SyncNetwork request: it copies the type string,
 * timestamp, names, job title, company, photo fields, profile URL and API level. It chooses the
 * uid by network type and email presence. Emails and phones are filtered and deduplicated in
 * first-seen order. Only convertFirst converts.
 */
package app.callerid.convert

import app.sync.model.SyncNetwork
import com.dormezo.general.enums.social_networks.SocialNetworkType
import org.apache.commons.lang3.NotImplementedException

class SocialNetworkToDtoConverter : BidirectionalConverter<com.dormezo.sync.sync_model.SocialNetwork, SyncNetwork>() {
    override fun convertFirst(socialNetwork: com.dormezo.sync.sync_model.SocialNetwork): SyncNetwork {
        val socialNetworkRequestData = SyncNetwork().apply {
            setLastInsertTimestamp(socialNetwork.deviceInsertTimestamp)
            socialNetworkType = socialNetwork.type.socialNetworkTypeStr
            val emails = socialNetwork.emails
            // A FACEBOOK network with APILevel -2 leaves the uid unset. GMAIL with a null uId
            // takes the first email's address if it is non-empty, so [a@x, b@y] gives "a@x". Every
            // other case copies uId as is.
            if (!(socialNetwork.type == SocialNetworkType.FACEBOOK && socialNetwork.APILevel == -2)) {
                if (socialNetwork.type == SocialNetworkType.GMAIL && socialNetwork.uId == null) {
                    emails?.firstOrNull()?.email?.address?.also {
                        if (it.isNotEmpty()) {
                            socialNetworkUid = it
                        }
                    }
                } else {
                    socialNetworkUid = socialNetwork.uId
                }
            }
            firstName = socialNetwork.firstName
            setMiddleName(socialNetwork.middleName)
            lastName = socialNetwork.lastName
            setUsername(socialNetwork.userName)
            // Inside run, this is the job title object, so this.jobTitle reads its inner value and
            // this@apply targets the SyncNetwork; company works the same way.
            socialNetwork.jobTitle?.run { this@apply.setJobTitle(this.jobTitle) }
            socialNetwork.company?.run { this@apply.setCompany(this.company) }
            socialNetwork.bigPhoto?.run { profilePictureUrl = this.url }
            profilePictureId = socialNetwork.thumbnail
            // Null addresses are skipped and HashSet.add returning false drops repeats, so [a,
            // null, a, b] becomes [a, b]. The list is set only if non-empty; this.emails is needed
            // because the local emails shadows the property.
            if (emails != null && emails.isNotEmpty()) {
                val alreadyExists = HashSet<String>()
                val cleanEmails = ArrayList<String>()
                for (email in emails) {
                    val address = email.email.address ?: continue
                    if (!alreadyExists.add(address))
                        continue

                    cleanEmails.add(address)
                }

                if (cleanEmails.isNotEmpty()) {
                    this.emails = cleanEmails
                }
            }
            // return@also leaves only this lambda, so the uid version and profile URL below are
            // still set. Null entries and numbers are skipped and duplicates dropped, with no
            // trimming or normalization.
            socialNetwork.phones?.also { phones ->
                if (phones.isEmpty()) return@also

                val set = HashSet<String>()
                val cleanPhones = ArrayList<String>()

                for (fieldPhone in phones) {
                    val phoneNumber = fieldPhone?.phone?.number ?: continue
                    if (set.add(phoneNumber)) {
                        cleanPhones.add(phoneNumber)
                    }
                }

                if (cleanPhones.isNotEmpty()) {
                    this.setPhones(cleanPhones)
                }
            }

            // The same APILevel value that drives the Facebook uid rule above is stored as the uid
            // version.
            setUidVersion(socialNetwork.APILevel)
            setProfileUrl(socialNetwork.profileUrl)
        }

        return socialNetworkRequestData
    }

    override fun convertSecond(input: SyncNetwork): com.dormezo.sync.sync_model.SocialNetwork {
        throw NotImplementedException("")
    }
}
