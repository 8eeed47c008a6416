/*
 * Converts a People API Person into an instance of the requested GPUser subtype, or returns null
 * when the person fails the checks that the conversion purpose requires. Most fields come only
 * from entries whose metadata source type is PROFILE. Emails, URLs and phones are deduplicated in
 * their original order. Image URLs are rewritten to carry the configured small and big sizes. The
 * purpose and the two image sizes are fixed when the converter is built, and any exception thrown
 * during conversion is logged and turned into a null result.
 */
package converter

import app.util.normalizeHandle
import com.google.api.services.people.v1.model.Birthday
import com.google.api.services.people.v1.model.EmailAddress
import com.google.api.services.people.v1.model.Gender
import com.google.api.services.people.v1.model.Name
import com.google.api.services.people.v1.model.Person
import com.google.api.services.people.v1.model.PhoneNumber
import com.google.api.services.people.v1.model.Photo
import com.google.api.services.people.v1.model.Source
import com.dormezo.sn_managers.gp.entities.GPUser
import com.dormezo.sn_managers.gp.entities.GPUserHeader
import com.dormezo.sn_managers.gp.isPlaceHolder
import com.dormezo.sn_managers.gp.resources.GPManagerResources
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The purpose passed here decides which filters convert applies, so converting the same Person
 * with two purposes can give one user and one null.
 */
class GPUserConverter(
        gpManagerResources: GPManagerResources,
        private val purpose: ConversionPurpose
) {

    /**
     * Each size is appended as text straight after a size marker in the photo URL, so it must be a
     * bare value.
     */
    private val bigImageSize = gpManagerResources.imageSizeBig
    private val smallImageSize = gpManagerResources.imageSizeSmall

    companion object {}

    /**
     * CurrentUser and OtherContactsForUploading do not need a uid. OtherContacts also needs a
     * photo. OtherContactsForUploading accepts missing or deleted metadata, falls back to the
     * first email as uid, and needs an email or a phone.
     */
    enum class ConversionPurpose {
        CurrentUser,
        OtherContacts,
        MainContactsGroup,
        OtherContactsForUploading
    }

    fun <T : GPUser> convert(person: Person,
                             responseClass: Class<T>
    ): T? {
        // True only for OtherContacts and MainContactsGroup.
        val makeSureThereIsMainUserAccountID = (purpose != ConversionPurpose.CurrentUser && purpose != ConversionPurpose.OtherContactsForUploading)
        val names: MutableList<Name>? = person.names
        val emailAddresses: MutableList<EmailAddress>? = person.emailAddresses
        val phoneNumbers: MutableList<PhoneNumber>? = person.phoneNumbers
        try {
            val metadata = person.metadata
            // For every purpose except uploading, a person with no metadata or with deleted
            // metadata is dropped.
            if ((metadata == null || metadata.deleted == true) && purpose != ConversionPurpose.OtherContactsForUploading) {
                return null
            }
            // This needs a public no-argument constructor on responseClass; if that fails, the
            // catch below returns null.
            val newInstance = responseClass.newInstance()
            // If sources are present but none has type PROFILE, the person is dropped for every
            // purpose. If sources are null, uid and type stay unset here.
            metadata?.sources?.let {
                var profileSource: Source? = null
                var contactSource: Source? = null
                for (source in it) {
                    if (profileSource == null && "PROFILE".equals(source.type, true)) {
                        profileSource = source
                    } else if (contactSource == null && "CONTACT".equals(source.type, true)) {
                        contactSource = source
                    }
                    if (profileSource != null && contactSource != null) {
                        break
                    }
                }

                if (profileSource == null){
                    return null
                }

                newInstance.uid = profileSource.id
                newInstance.type = GPUserHeader.Type.PROFILE
            }
            // For example, a MainContactsGroup person with null sources reaches this point with no
            // uid and is dropped.
            if (makeSureThereIsMainUserAccountID && newInstance.uid == null) {
                return null
            }
            emailAddresses?.let {
                if (it.isEmpty()) {
                    return@let
                }
                // The set drops repeats while the list keeps the order of first occurrence. When
                // value is null, displayName is used instead.
                val arrayList = ArrayList<String>(it.size)
                val hashSet = HashSet<String>(it.size)
                for (emailAddress in it) {
                    val emailAddressStr = emailAddress.value ?: emailAddress.displayName
                    if (hashSet.contains(emailAddressStr)) {
                        continue
                    }

                    hashSet.add(emailAddressStr)
                    Logger.logError("email:$emailAddressStr")
                    arrayList.add(emailAddressStr)
                }

                if (arrayList.isNotEmpty()) {
                    newInstance.emails = arrayList
                    // Uploaded contacts without a profile source take their first unique email as
                    // uid.
                    if (purpose == ConversionPurpose.OtherContactsForUploading && newInstance.uid == null) {
                        newInstance.uid = arrayList.firstOrNull()
                    }
                }
            }

            // The first name is taken, and the first later entry with a PROFILE source replaces it
            // and ends the search, so [CONTACT, PROFILE] picks the second one. An entry with
            // missing metadata throws here, and convert then returns null.
            if (names != null && names.isNotEmpty()) {
                var theName: Name? = null
                for (name in names) {
                    if (theName == null) {
                        theName = name
                    } else if ("PROFILE".equals(name.metadata!!.source!!.type, true)) {
                        theName = name
                        break
                    }
                }
                newInstance.displayName = theName!!.displayName
                newInstance.firstName = theName.givenName
                newInstance.lastName = theName.familyName
            } else {
                // With no names, the display name is built from the first email through
                // normalizeHandle, or is the literal fallback when there are no emails.
                val defaultEmail = newInstance.emails?.firstOrNull()?.let { it.normalizeHandle("Google User") }
                newInstance.displayName = defaultEmail ?: "Google User"
            }
            // Only PROFILE URLs are used. Those of type "profile" overwrite profileUrl, so the
            // last one wins, and the rest are deduplicated into website.
            val urls = person.urls
            if (urls != null && urls.isNotEmpty()) {
                var arrayList = ArrayList<String>(urls.size)
                val hashSet = HashSet<String>(urls.size)
                for (url in urls) {
                    if (!"PROFILE".equals(url.metadata!!.source!!.type, true)) {
                        continue
                    }
                    val str = url.value
                    if ("profile" == url.type) {
                        newInstance.profileUrl = str
                    } else if (hashSet.add(str)) {
                        arrayList.add(str)
                    }
                }
                if (!arrayList.isEmpty()) {
                    newInstance.website = arrayList
                }
            }
            // Picks the first birthday that has PROFILE metadata and is marked primary.
            // Non-primary entries are never used.
            val birthdays = person.birthdays
            if (!(birthdays == null || birthdays.isEmpty())) {
                var it: Birthday? = null
                for (birthday in birthdays) {
                    if (birthday == null) {
                        continue
                    }
                    val metadata = birthday.metadata
                    if (metadata == null) {
                        continue
                    }
                    if (!"PROFILE".equals(metadata.source!!.type, true)) {
                        continue
                    }

                    if (metadata.primary == true) {
                        it = birthday
                        break
                    }
                }
                if (it != null) {
                    val date = it.date
                    // Calendar fields 5, 2 and 1 are day of month, month and year. The API month
                    // is 1-based and Calendar's is 0-based, so March (3) is stored as 2. Any
                    // missing part and the time of day keep the current clock's values.
                    val instance = Calendar.getInstance()
                    date.day?.let { instance[5] = it }
                    date.month?.let { instance[2] = it - 1 }
                    date.year?.let { instance[1] = it }
                    newInstance.birthday = instance.time
                }
            }
            // Default covers are skipped. The first non-default URL is taken, and a later cover
            // with PROFILE source marked primary replaces it and stops the loop.
            var coverImageUrl: String? = null
            val coverPhotos = person.coverPhotos
            if (!(coverPhotos == null || coverPhotos.isEmpty())) {
                for (coverPhoto in coverPhotos) {
                    if (coverPhoto.default == true) {
                        continue
                    }

                    if (coverImageUrl == null || coverImageUrl.isEmpty()) {
                        coverImageUrl = coverPhoto.url
                    } else {
                        val metadata = coverPhoto.metadata
                        if (metadata == null) {
                            continue
                        }
                        val type = metadata.source?.type
                        if (type != null && "PROFILE".equals(type, true) && coverPhoto.metadata!!.primary == true) {
                            coverImageUrl = coverPhoto.url
                            break
                        }
                    }
                }
                if (!(coverImageUrl == null || coverImageUrl.isEmpty())) {
                    newInstance.setCoverImageUrl(coverImageUrl)
                }
            }
            val photos: MutableList<Photo>? = person.photos
            if (photos != null && photos.isNotEmpty()) {
                var latestAvailableImageUrl:String? = null

                // Each later non-placeholder PROFILE photo overwrites the earlier one, so the last
                // such URL wins. Every non-null URL is logged, including placeholders.
                for (it in photos) {
                    val url = it.url
                    if (url == null) {
                        continue
                    }
                    Logger.log(Logger.LogTag.GOOGLE_SYNC, "got from People API (new API):id=${newInstance.uid}, name=${newInstance.displayName}, email = ${newInstance.emails?.get(0)} photoUrl= $url")

                    //placeholder photo
                    if (it.isPlaceHolder()) {
                        continue
                    }
                    val type = it.metadata?.source?.type
                    if (type != null && "PROFILE".equals(type, true)) {
                        latestAvailableImageUrl = url
                    }

                }

                // The existing size is cut off and the configured one is appended. With a small
                // size of 64, "a?sz=50" becomes "a?sz=64" and "a=s50" becomes "a=s64". A URL with
                // neither marker gets "?sz=64" appended.
                if (latestAvailableImageUrl != null && latestAvailableImageUrl.isNotEmpty()) {

                    if (latestAvailableImageUrl.contains("?sz=")){
                        latestAvailableImageUrl = latestAvailableImageUrl.substring(0, latestAvailableImageUrl.lastIndexOf("?sz=") + 4)
                        newInstance.smallImageUrl = "$latestAvailableImageUrl$smallImageSize"
                        newInstance.bigImageUrl = "$latestAvailableImageUrl$bigImageSize"
                    }else if (latestAvailableImageUrl.contains("=s")){
                        latestAvailableImageUrl = latestAvailableImageUrl.substring(0, latestAvailableImageUrl.lastIndexOf("=s") + 2)
                        newInstance.smallImageUrl = "$latestAvailableImageUrl$smallImageSize"
                        newInstance.bigImageUrl = "$latestAvailableImageUrl$bigImageSize"
                    }else {
                        newInstance.smallImageUrl = "$latestAvailableImageUrl?sz=$smallImageSize"
                        newInstance.bigImageUrl = "$latestAvailableImageUrl?sz=$bigImageSize"
                    }
                }
            }

            // OtherContacts are only kept when a usable photo produced at least one image URL.
            if (purpose == ConversionPurpose.OtherContacts && newInstance.smallImageUrl.isNullOrBlank() && newInstance.bigImageUrl.isNullOrBlank()){
                return null
            }

            //get phone numbers
            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                // Phone values are deduplicated and keep the order of first occurrence.
                val arrayList = ArrayList<String>(phoneNumbers.size)
                val hashSet = HashSet<String>(phoneNumbers.size)
                for (phoneNumber in phoneNumbers) {
                    val phoneStr = phoneNumber.value
                    if (hashSet.add(phoneStr)) {
                        arrayList.add(phoneStr)
                    }
                }
                if (arrayList.isNotEmpty()) {
                    newInstance.phones = arrayList
                }
            }

            // An uploaded contact must carry at least one email or phone to be useful, otherwise
            // it is dropped.
            if (purpose == ConversionPurpose.OtherContactsForUploading && newInstance.emails.isNullOrEmpty() && newInstance.phones.isNullOrEmpty()){
                return null
            }

            //get gender
            val genders = person.genders
            // Only the first PROFILE gender marked primary is used. Its value must be exactly
            // "male" or "female", and anything else maps to UNDEFINED. An entry with missing
            // metadata or source throws, and the person is dropped.
            if (!(genders == null || genders.isEmpty())) {
                var it: Gender? = null
                for (gender in genders) {
                    val metadata = gender.metadata
                    if ("PROFILE".equals(metadata!!.source!!.type, true) && (metadata.primary == true)) {
                        it = gender
                        break
                    }
                }
                if (it != null) {
                    val strGender = it.value
                    if ("male" == strGender) {
                        newInstance.gender = com.dormezo.general.enums.Gender.MALE.name
                    } else if ("female" == strGender) {
                        newInstance.gender = com.dormezo.general.enums.Gender.FEMALE.name
                    } else {
                        newInstance.gender = com.dormezo.general.enums.Gender.UNDEFINED.name
                    }
                }
            }
            //get organization
            val organizations = person.organizations
            // Only PROFILE organizations become work entries. A start date is printed as
            // yyyy-MM-dd from a copy of the current calendar with its time reset, so a date with
            // only month 7 prints month 07 with the current year and day.
            if (organizations != null && organizations.isNotEmpty()) {
                val arrayList = ArrayList<GPUser.Work>(organizations.size)
                val instance = Calendar.getInstance()
                for (organization in organizations) {
                    if (!"PROFILE".equals(organization.metadata!!.source!!.type, true)) {
                        continue
                    }
                    var startDate: String? = null
                    if (organization.startDate != null) {
                        val calendar = instance.clone() as Calendar
                        DateNameFormattingUtils.resetTime(calendar)
                        organization.startDate.day?.let { calendar[5] = it }
                        organization.startDate.month?.let { calendar[2] = it - 1 }
                        organization.startDate.year?.let { calendar[1] = it }
                        startDate = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    }
                    arrayList.add(GPUser.Work(organization.title, organization.name, startDate))
                }
                if (arrayList.isNotEmpty()) {
                    newInstance.workList = arrayList
                }
            }

            // Every user that passes all the filters is marked as a friend.
            newInstance.setIsFriend(true)

            return newInstance
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
        return null
    }
}
