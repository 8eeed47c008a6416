/*
 * Runs a blocking caller-ID lookup for a typed query and returns everything a search screen needs
 * for it. The companion's search parses the query as a phone number and fetches the contact. It
 * then merges a suggested name and any matching address-book entry, and works out which social
 * networks are fully shown. It resolves map coordinates through LocationCoordinateFinder, stores
 * the search and the caller-ID rows, and raises RecentSearchesUpdatedEvent. When the lookup yields
 * no result, a placeholder search entry is stored instead, and the result is packed into
 * ContactMatch with an optional thumbnail.
 */
package com.dormezo.activities.search

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Geocoder
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import app.callerid.convert.ContactEntityConverter
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.prefs.RemoteConfig
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.db.entities.SearchEntity
import com.dormezo.caller_id.events.RecentSearchesUpdatedEvent
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.MatchSource
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.ImageAccessHelper
import logging.Logger
import sync.ContactConverter
import java.util.EnumSet

class ContactSearch protected constructor() : BaseAsyncLoader<Void?>(null) {

    override fun loadInBackground(): Void? = null

    /**
     * Result of one search. contact and searchEntity stay null when the query is not a phone
     * number or the lookup fails early. fullAccessNetworkTypes is empty unless an address-book
     * entry matched.
     */
    class ContactMatch(
            @JvmField val searchEntity: SearchEntity?,
            @JvmField val contact: ICEContact?,
            @JvmField val geoAddress: LocationCoordinateFinder.Coordinates?,
            @JvmField val fullAccessNetworkTypes: EnumSet<SocialNetworkType>,
            @JvmField val thumbnailContactImage: Bitmap?
    ) {
        /**
         * Computed once at construction, so later changes to the contact's device flag are not
         * reflected here.
         */
        @JvmField val deviceContact: Boolean = contact != null && contact.isDeviceContact()

        /** True when the lookup gave no contact at all. */
        val isNotFound: Boolean get() = contact == null

    }

    companion object ContactSearcher {
        /**
         *
         * @param imageSizeToDecode if you want to include a thumbnail of the match in the result
         * @return the search result
         */
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        @WorkerThread
        fun search(
                normalizedQuery: String,
                geoCoder: Geocoder?,
                imageSizeToDecode: Int?
        ): ContactMatch {
            AnalyticsService.trackSearchOnServer()

            // These locals are filled step by step inside the try, so whatever was reached before
            // an exception still goes into the returned ContactMatch.
            var searchEntity: SearchEntity? = null
            var contact: ICEContact? = null
            var geoAddress: LocationCoordinateFinder.Coordinates? = null
            // Set only after the search entity is built; once true, the placeholder entry below is
            // skipped even if a later step throws.
            var gotSearchFromServer = false
            val callerIdDBManager = CallerIdDBManager
            val fullAccessNetworkTypes = EnumSet.noneOf(SocialNetworkType::class.java)

            try {
                // A query that does not parse as a phone number skips the whole lookup and ends as
                // a placeholder search.
                val parsedPhone = PhoneNumbers.parse(normalizedQuery)

                if (parsedPhone != null) {
                    contact = ICEContactFetcher.getContact(parsedPhone, ICEContactFetcher.CallerIdAction.SEARCH)

                    //apply suggested name if relevant
                    callerIdDBManager.getSuggestedNameEntity(parsedPhone.normalizedNumber)
                            ?.also {
                                // A stored suggested name for the normalized number overrides the
                                // name the fetched contact came with.
                                contact.setContactName(it.suggestedName)
                            }

                    // Address-book lookup by the raw query. A hit marks the contact as a device
                    // contact, copies its key, and is the only path that adds anything to
                    // fullAccessNetworkTypes.
                    ContactCache.loadContactByPhone(normalizedQuery, true)?.let { deviceContact ->
                        contact.setIsDeviceContact(true)
                        contact.setContactKey(deviceContact.contactKey)

                        //calculate locked networks based on AB matches
                        val matchesMap = ContactConverter().convertFirst(deviceContact).matchedMap

                        val shouldLockNonFriends = RemoteConfig.isLockSnNotFriendInAb

                        for (snType in SocialNetworkType.entries) {
                            val match = matchesMap[snType]

                            // MECARD is always open, and with the remote flag off every network is
                            // open. Otherwise a network is open only if the address-book entry
                            // matched it manually or as a friend. Example: with the flag on, a
                            // network matched automatically to a non-friend stays locked, and so
                            // does one with no match.
                            if (snType == SocialNetworkType.MECARD || !shouldLockNonFriends ||
                                    (match != null &&
                                            (match.matchSource == MatchSource.MANUAL || match.socialNetwork.isFriend)))
                                fullAccessNetworkTypes.add(snType)
                        }
                    }

                    searchEntity = ContactEntityConverter().toEntity(contact, SearchEntity::class.java)
                    searchEntity.timestamp = System.currentTimeMillis()
                    gotSearchFromServer = true

                    AnalyticsService.trackGotSearchResultFromServer()

                    val geoLocation = searchEntity.geoLocation

                    val latitude: Double? = geoLocation?.latitude
                    val longitude: Double? = geoLocation?.longitude

                    // Stored coordinates win when both are present. The geocoder is consulted only
                    // when one coordinate is missing and a geocoder was given, trying country plus
                    // region before country alone. With no geocoder and a missing coordinate the
                    // result is null.
                    geoAddress = if (geoLocation == null) null else {
                        if (geoCoder == null || (latitude != null && longitude != null)) {
                            if (latitude == null || longitude == null) null else LocationCoordinateFinder.Coordinates(latitude, longitude)
                        } else {
                            LocationCoordinateFinder.findCoordinates(
                                    geoCoder,
                                    geoLocation.country ?: "",
                                    geoLocation.region ?: "",
                                    true
                            )
                        }
                    }

                    //save to local databases
                    callerIdDBManager.addSearch(searchEntity)
                    val contactIdConverter = ContactEntityConverter()
                    // One row per ContactIdEntity subclass, each converted from the same contact,
                    // so each listed caller-ID table receives this result.
                    ContactIdEntity.DERIVED_CLASSES.forEach { contractIdEntityClass ->
                        callerIdDBManager.updateCallerIdTablesWithCallerIdInfo(
                                contactIdConverter.toEntity(contact, contractIdEntityClass)
                        )
                    }

                    RecentSearchesUpdatedEvent().dispatch()

                }
            } catch (e: Exception) {
                // Errors are only logged, never rethrown, so the method still returns whatever was
                // gathered before the failure.
                Logger.logThrowable(e)
            }

            // Stores the query with only its phone number so the attempt is still saved as a
            // search, and the event is raised on this path too.
            if (!gotSearchFromServer) {
                val emptyOrNotFound = SearchEntity()
                emptyOrNotFound.phoneNumber = normalizedQuery
                callerIdDBManager.addSearch(emptyOrNotFound)
                RecentSearchesUpdatedEvent().dispatch()
            }

            // The thumbnail is decoded as a square of imageSizeToDecode only when that size is
            // positive; null, zero or negative gives no thumbnail. searchEntity may be null here.
            return ContactMatch(
                    searchEntity, contact, geoAddress, fullAccessNetworkTypes,
                    if (imageSizeToDecode == null || imageSizeToDecode <= 0) null
                    else ImageAccessHelper.INSTANCE.getBitmap(searchEntity?.thumbnailPath, imageSizeToDecode, imageSizeToDecode, true, true, true, true)
            )
        }
    }
}
