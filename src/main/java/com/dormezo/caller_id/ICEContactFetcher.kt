/*
 * Builds an ICEContact for a phone number from a local caller-id database (CallerIdDBManager), the
 * device address book (ContactsHelper2) and a remote caller-id service, each lookup run as a
 * FutureTask on a short-lived two-thread pool with timed waits. getContact runs getLocalContact
 * and getRemoteContact and combines them with mergeContacts, while
 * getContactWithPriorityToLocalData asks the server only when the local name is empty.
 * getRemoteContact prefers a stored offline record over the server answer. The fetch methods block
 * and are meant for worker threads, and on failure they fall back to a contact holding only the
 * normalized number.
 */
package com.dormezo.caller_id

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils

import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread

import app.callerid.convert.ContactEntityConverter
import app.callerid.convert.OfflineDtoToContactConverter
import app.callerid.convert.ResponseToContactConverter
import app.contacts.lookup.ContactInfo
import app.contacts.lookup.ContactsHelper2
import app.contacts.util.PhoneNumbers
import app.contacts.util.PhoneNumbers.ParsedPhone
import app.prefs.AppPreferences
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.syncmeapp.App
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.GeoLocation
import com.dormezo.web_services.smartcloud.SMServicesFacade
import logging.Logger

import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * Encapsulates the contact features fetching for both local and smart-cloud contacts
 */
object ICEContactFetcher {

    /**
     *
     * Represents the action of the caller id
     */
    enum class CallerIdAction(val mValue: String) {
        /**
         * The mValue string of each constant is what getRemoteContact sends to the caller-id
         * service as the action parameter.
         */
        SEARCH("search"),
        INCOMING_CALL("incoming_call"),
        OUTGOING_CALL("outgoing_call"),
        MISSED_CALL_CONTACT("missed_call_contact"),
        SMS("sms"),
        MESSAGE_OTHER_APP("message_other_app")
    }

    /**
     *
     * Fetches a contact (and its params) from local data and the smart cloud in parallel and merges them
     */
    @SuppressLint("MissingPermission")
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun getContact(phoneNumberEx: ParsedPhone, callerIdAction: CallerIdAction): ICEContact {
        // Each call creates its own pool, and getLocalContact and getRemoteContact create further
        // pools of their own inside these tasks.
        val executorService = Executors.newFixedThreadPool(2)

        try {
            val localDataFetchTask = FutureTask<ICEContact> { getLocalContact(phoneNumberEx) }

            executorService.execute(localDataFetchTask)

            // A timed get does not cancel the task, so a local lookup that times out keeps running
            // in the pool while this method moves on with a null local contact.
            val localContact: ICEContact? = try {
                localDataFetchTask.get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Logger.logThrowable(e)
                null
            }

            // The remote task is only submitted after the local wait above returns, so the two
            // lookups overlap only when the local one outlives its 5 second wait.
            val remoteDataFetchTask = FutureTask<ICEContact> { getRemoteContact(phoneNumberEx, callerIdAction) }

            executorService.execute(remoteDataFetchTask)

            // shutdown accepts no new tasks but lets the submitted ones finish; it does not
            // interrupt them.
            executorService.shutdown()
            // A timeout or failure here leaves the remote contact null, so whatever local contact
            // was fetched is still returned.
            val remoteContact: ICEContact? = try {
                remoteDataFetchTask.get(10, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Logger.logThrowable(e)
                null
            }

            //merge local and remote contact
            if (localContact != null)
                return mergeContacts(localContact, remoteContact)
            if (remoteContact != null)
                return remoteContact

        } catch (e: Exception) {
        }

        //failed
        val contact = ICEContact()
        contact.calledNumber = phoneNumberEx.normalizedNumber
        return contact
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun getContactWithPriorityToLocalData(phoneNumberEx: ParsedPhone, callerIdAction: CallerIdAction): ICEContact {
        // Runs on the calling thread, so the remote lookup below starts only after the local one
        // has finished.
        val localContact = getLocalContact(phoneNumberEx)

        //contact name is empty, search from smart cloud
        return if (!TextUtils.isEmpty(localContact.getContactName())) {
            localContact
        } else getRemoteContact(phoneNumberEx, callerIdAction)
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun getLocalContact(phoneNumberEx: ParsedPhone): ICEContact {
        // The two local lookups, the caller-id database and the address book, run at the same time
        // on this pool.
        val executorService = Executors.newFixedThreadPool(2)

        val contact = ICEContact()

        try {
            contact.calledNumber = phoneNumberEx.normalizedNumber

            // Set under the contact's lock once the wait for the database task fails; the task
            // checks it under the same lock, so it skips its writes after this method has given up
            // on it.
            val localSearchAbandoned = AtomicBoolean(false)
            val localSearchContactTask = FutureTask<Void?> {
                val contactMetadata = CallerIdDBManager.getSearchContactEntity(phoneNumberEx.normalizedNumber)

                //check if has suggestedName and populate
                if (contactMetadata == null) {
                    val suggestedNameEntity = CallerIdDBManager.getSuggestedNameEntity(phoneNumberEx.normalizedNumber)

                    if (suggestedNameEntity != null)
                        synchronized(contact) {
                            if (!localSearchAbandoned.get())
                                contact.setContactName(suggestedNameEntity.suggestedName)
                        }
                }

                // The converter fills the contact first; the stored name then replaces the contact
                // name only when it is non-empty.
                if (contactMetadata != null) synchronized(contact) {
                    if (localSearchAbandoned.get())
                        return@FutureTask null
                    ContactEntityConverter().toContact(contactMetadata, contact)

                    //local data already exists
                    val localName = contactMetadata.name

                    if (!TextUtils.isEmpty(localName)) {
                        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__DATA_HISTORY_APPEARED)

                        contact.setContactName(contactMetadata.name)
                    }
                }
                null
            }

            executorService.execute(localSearchContactTask)

            // Looks the normalized number up in the device address book, which needs the
            // READ_CONTACTS permission.
            val localContactsSearchTask = FutureTask<ContactInfo?> {
                ContactsHelper2.findContact(
                    App.getAppContext(),
                    phoneNumberEx.normalizedNumber
                )
            }

            executorService.execute(localContactsSearchTask)

            // The result is unused; this wait only bounds how long the database writes may run
            // before they are abandoned.
            try {
                localSearchContactTask.get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                synchronized(contact) { localSearchAbandoned.set(true) }
                Logger.logThrowable(e)
            }

            // This wait starts after the first one returns, so the two waits together can take up
            // to about 10 seconds.
            val contactsHelper: ContactInfo? = try {
                localContactsSearchTask.get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Logger.logThrowable(e)
                null
            }

            // The address-book name is always stored as the address-book name, but becomes the
            // contact name only when the database path left it empty. For example, database name A
            // and address-book name B give contact name A and address-book name B.
            if (contactsHelper != null) {
                contact.setAddressBookName(contactsHelper.name)
                contact.setIsDeviceContact(true)

                //update contact name for default name
                if (TextUtils.isEmpty(contact.getContactName()))
                    contact.setContactName(contactsHelper.name)

                contact.setContactKey(contactsHelper.key)

                AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__DATA_AB_APPEARED)
            } else {
                // With no address-book match the contact is marked as not a device contact, even
                // when the address-book wait failed.
                contact.setIsDeviceContact(false)
            }

            //only if still not set, default the geo location to the number's country
            if (contact.getGeoLocation() == null) {
                val location = GeoLocation()
                location.country = PhoneNumbers.getCountryNameForNumber(phoneNumberEx.phoneNumber)
                contact.setGeoLocation(location)
            }
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }

        executorService.shutdown()

        return contact
    }

    @WorkerThread
    fun getRemoteContact(phoneNumberEx: ParsedPhone, action: CallerIdAction): ICEContact {
        val executorService = Executors.newFixedThreadPool(2)

        try {
            val remoteDataFetchTask = FutureTask<ICEContact> {
                val contact = ICEContact()
                contact.calledNumber = phoneNumberEx.normalizedNumber

                // Offline, the server is not called and the contact is flagged for a later retry.
                if (!PhoneUtil.isInternetOn(App.getAppContext())) {
                    contact.setIsRetryFetchRequired(true)
                } else
                //internet is on
                {
                    try {
                        val isValidPhone = PhoneNumbers.isValid(phoneNumberEx.phoneNumber)

                        // Numbers that PhoneNumbers rejects are never sent to the server; the
                        // contact keeps only its number.
                        if (isValidPhone) {
                            val startServerFetchTime = System.currentTimeMillis()

                            // A non-zero duringCallPosition selects the overload without
                            // manufacturer, model and SDK level; zero sends those device details
                            // as well.
                            val callerID: DCGetCallerIdResponse? =
                                if (AppPreferences.duringCallPosition != 0)
                                    SMServicesFacade.INSTANCE.getCallerIdService().getCallerId(
                                        phoneNumberEx.normalizedNumber,
                                        action.mValue,
                                        Locale.getDefault().toString(),
                                        true
                                    )
                                else SMServicesFacade.INSTANCE.getCallerIdService().getCallerId(
                                    phoneNumberEx.normalizedNumber,
                                    Build.MANUFACTURER,
                                    Build.MODEL,
                                    Build.VERSION.SDK_INT,
                                    action.mValue,
                                    Locale.getDefault().toString(),
                                    true
                                )

                            // The elapsed server time in milliseconds is tracked even when the
                            // response is null.
                            AnalyticsService.trackCallerIdEvent(
                                AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__CONTACT_SERVER_FETCH_TIME, null,
                                System.currentTimeMillis() - startServerFetchTime
                            )

                            //server fetched successfully
                            if (callerID != null && callerID.getErrorCode() != DCGetCallerIdResponse.CALLER_ID_DISABLED_ERROR) {
                                ResponseToContactConverter().fillContact(callerID, contact)
                                contact.setIsRetryFetchRequired(false)
                            }

                            // Tracked for every valid number that reached the server, whatever the
                            // response held.
                            AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__DATA_SMART_CLOUD_APPEARED)
                        }
                    } catch (e: Exception) {
                        // A failed server call marks the contact for a retry instead of
                        // propagating the exception.
                        contact.setIsRetryFetchRequired(true)
                        Logger.logThrowable(e)
                    }
                }

                contact
            }

            executorService.execute(remoteDataFetchTask)

            // Looks for an offline caller-id record while the server request is already running.
            val fetchTopNumberCallerIdTask = FutureTask<ICEContact?> {
                val idContact = CallerIdDBManager.getOfflineCallerIdByPhone(
                    phoneNumberEx.normalizedNumber
                )
                if (idContact == null) {

                    return@FutureTask null
                } else {
                    return@FutureTask OfflineDtoToContactConverter().convertSecond(idContact)
                }
            }

            executorService.execute(fetchTopNumberCallerIdTask)

            val topCallerNumberResponse: ICEContact? = try {
                fetchTopNumberCallerIdTask.get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Logger.logThrowable(e)
                null
            }

            // An offline record wins: it is returned without waiting for the server task, which
            // keeps running after shutdown and whose result is discarded.
            if (topCallerNumberResponse != null) {
                AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__CONTACT_FETCHED_FROM_TOP_NUMBERS)

                //only if still not set, default the geo location to the number's country
                if (topCallerNumberResponse.getGeoLocation() == null) {
                    val location = GeoLocation()
                    location.country = PhoneNumbers.getCountryNameForNumber(phoneNumberEx.phoneNumber)
                    topCallerNumberResponse.setGeoLocation(location)
                }

                return topCallerNumberResponse
            }

            // Unlike the other waits this one is not wrapped, so a timeout or task failure reaches
            // the outer catch and yields the number-only contact. With the 5 second wait above,
            // the total can reach about 15 seconds.
            val remoteContact = remoteDataFetchTask.get(10, TimeUnit.SECONDS)

            //only if still not set, default the geo location to the number's country
            if (remoteContact.getGeoLocation() == null) {
                val location = GeoLocation()
                location.country = PhoneNumbers.getCountryNameForNumber(phoneNumberEx.phoneNumber)
                remoteContact.setGeoLocation(location)
            }

            return remoteContact

        } catch (e: Exception) {
            Logger.logThrowable(e)
        } finally {
            // Runs on every path, including the early return of the offline record.
            executorService.shutdown()
        }

        val contact = ICEContact()
        contact.calledNumber = phoneNumberEx.normalizedNumber
        return contact
    }

    /**
     *
     * merges the 2 contacts (local + smart cloud), cloud has priority for some fields, local data is priority for other fields
     *
     * always returns non-null result
     */
    fun mergeContacts(localContact: ICEContact, remoteContact: ICEContact?): ICEContact {
        // The remote contact is the one modified and returned; the local contact only supplies
        // values.
        if (remoteContact == null)
            return localContact

        //merge local & premium fields
        remoteContact.setIsDeviceContact(localContact.isDeviceContact)
        remoteContact.setAddressBookName(localContact.addressBookName)
        remoteContact.setContactKey(localContact.contactKey)

        if (remoteContact.getPremiumMetadata() == null)
            remoteContact.setPremiumMetadata(localContact.premiumMetadata)

        //take the local spam report if the remote has none or the local one is set
        if (remoteContact.getReportedAsSpam() == 0 || localContact.getReportedAsSpam() > 0)
            remoteContact.setReportedAsSpam(localContact.getReportedAsSpam())

        //keep the local big-spammer flag
        if (localContact.isBigSpammer)
            remoteContact.setIsBigSpammer(localContact.isBigSpammer)

        // The check uses the formatted geo location, while the copied value is the raw local geo
        // location.
        if (remoteContact.getFormattedGeoLocation() == null)
            remoteContact.setGeoLocation(localContact.geoLocation)

        //use remote data first, then local DB if null or empty
        if (remoteContact.getSocialNetworks() == null || remoteContact.getSocialNetworks()!!.isEmpty())
            remoteContact.setSocialNetworks(localContact.getSocialNetworks())

        //fall back to the local photos
        if (TextUtils.isEmpty(remoteContact.getPhotoThumbnailPath()))
            remoteContact.setContactPhotoThumbnail(localContact.getPhotoThumbnailPath())

        if (TextUtils.isEmpty(remoteContact.getPhotoPath()))
            remoteContact.setPhotoPath(localContact.getPhotoPath())

        //fall back to the local called number
        if (remoteContact.getContactPhoneNumber() == null
            || remoteContact.getContactPhoneNumber()!!.isBlank()
        )
            remoteContact.setCalledNumber(localContact.getCalledNumber())

        //a stored suggested name overrides the server name, otherwise the local name is used
        if (!TextUtils.isEmpty(remoteContact.getContactName()) && !localContact.isNameSuggested) {
            val suggestedNameEntity = CallerIdDBManager.getSuggestedNameEntity(remoteContact.getContactPhoneNumber())

            if (suggestedNameEntity != null)
                remoteContact.setContactName(suggestedNameEntity.suggestedName)
        } else
            remoteContact.setContactName(localContact.getContactName())

        return remoteContact
    }
}
