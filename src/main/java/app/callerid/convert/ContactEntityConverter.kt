/*
 * Maps between ContactIdEntity subclasses and ICEContact in both directions. toEntity builds an
 * entity of a class the caller chooses from a contact. toContact fills a new or given contact from
 * an entity. copyEntity chains the two to copy one entity type into another. Social networks go
 * through SocialNetworkEntityConverter, while geolocation and premium metadata are copied field by
 * field between the database and web response types.
 */
package app.callerid.convert

import app.callerid.db.GeoLocation2
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.db.entities.PremiumMetadataEntity
import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.GeoLocation
import kotlin.jvm.JvmOverloads

class ContactEntityConverter {

    /**
     * The class needs a no-argument constructor that reflection can reach. Any failure is rethrown
     * as a RuntimeException that drops the original cause.
     */
    fun <OUTPUT : ContactIdEntity> toEntity(iceContact: ICEContact, clazz: Class<OUTPUT>): OUTPUT {
        val output: ContactIdEntity

        try {
            output = clazz.newInstance()!!
        } catch (e: Exception) {
            throw RuntimeException("can't create contact entity")
        }


        output.run {
            isBigSpammer = iceContact.isBigSpammer
            isDeviceContact = iceContact.isDeviceContact
            name = iceContact.contactName

            phoneNumber = iceContact.calledNumber

            photoPath = iceContact.photoPath
            contactKey = iceContact.contactKey
            thumbnailPath = iceContact.photoThumbnailPath
            reportedAsSpam = iceContact.reportedAsSpam
            isFetchRetryRequired = iceContact.isRetryFetchRequired

            // Appends the converted networks to whatever list the new instance already holds, and
            // creates one only when that list is null. A null list on the contact leaves the
            // entity's field untouched.
            iceContact.socialNetworks?.let {
                if (socialNetworks == null) {
                    socialNetworks = ArrayList()
                }
                socialNetworks!!.addAll(SocialNetworkEntityConverter().convertFirst(it))
            }

            iceContact.geoLocation?.let {
                // Reads phoneNumber from the entity, so this must stay after the phoneNumber
                // assignment above. Otherwise the location row would get whatever value the fresh
                // instance held.
                geoLocation = GeoLocation2(
                    id = 0L,
                    phoneNumber = phoneNumber,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    country = it.country,
                    countryCode = it.countryCode,
                    region = it.region
                )
            }

            isNameSuggested = iceContact.isNameSuggested

            iceContact.premiumMetadata?.let {
                val premiumEntity = PremiumMetadataEntity()
                premiumEntity.dob = it.dateOfBirth
                premiumEntity.educations = it.educations
                premiumEntity.emails = it.emails
                premiumEntity.gender = it.gender
                premiumEntity.jobs = it.jobs
                premiumEntity.addresses = it.addresses
                premiumEntity.languages = it.languages
                premiumEntity.names = it.names
                premiumEntity.originCountries = it.originCountries
                premiumEntity.phones = it.phones
                premiumEntity.socialNetworks = it.socialNetworks
                // The same ordering rule applies here: the premium entity takes the number already
                // copied onto the entity.
                premiumEntity.phoneNumber = phoneNumber
                premiumMetadataEntity = premiumEntity
            }
        }

        return output as OUTPUT
    }

    /**
     * Round-trips through ICEContact, so only fields that both toContact and toEntity map reach
     * the new entity. For example, the fetched-from-DB flag set by toContact is never read by
     * toEntity, so it is not carried over.
     */
    fun <INPUT : ContactIdEntity, OUTPUT : ContactIdEntity> copyEntity(contactIdEntity: INPUT, clazz: Class<OUTPUT>): OUTPUT {
        val iceContact = toContact(contactIdEntity)
        return toEntity(iceContact, clazz)
    }

    /**
     * When a contact is passed in, it is filled in place and returned. Null social networks,
     * location or premium metadata on the entity leave that contact's existing values as they
     * were, so a reused contact can keep earlier data.
     */
    @JvmOverloads
    fun toContact(contactIdEntity: ContactIdEntity, iceContact: ICEContact? = null): ICEContact {
        val output = iceContact ?: ICEContact()

        contactIdEntity.run {
            output.setContactPhotoThumbnail(thumbnailPath)
            output.photoPath = photoPath
            output.reportedAsSpam = reportedAsSpam
            output.setIsBigSpammer(isBigSpammer)
            output.setIsDeviceContact(isDeviceContact)
            output.contactKey = contactKey

            output.calledNumber = phoneNumber
            output.contactName = name
            // Every contact built here is marked as loaded from the database.
            output.setFetchedFromDB(true)

            output.setIsRetryFetchRequired(isFetchRetryRequired)

            socialNetworks?.let {
                output.socialNetworks = SocialNetworkEntityConverter().convertSecond(it)
            }

            geoLocation?.let {
                val location = GeoLocation()
                location.country = it.country
                location.countryCode = it.countryCode
                location.latitude = it.latitude
                location.longitude = it.longitude
                location.region = it.region
                output.geoLocation = location
            }

            output.setIsNameSuggested(isNameSuggested)

            premiumMetadataEntity?.let {
                val response = DCPremiumMetadataResponse()
                response.dateOfBirth = it.dob
                response.educations = it.educations
                response.emails = it.emails
                response.gender = it.gender
                response.jobs = it.jobs
                response.addresses = it.addresses
                response.languages = it.languages
                response.names = it.names
                response.originCountries = it.originCountries
                response.phones = it.phones
                response.socialNetworks = it.socialNetworks
                output.premiumMetadata = response
            }
        }

        return output


    }
}
