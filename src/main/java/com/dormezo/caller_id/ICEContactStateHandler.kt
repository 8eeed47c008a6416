/*
 * Tracks one phone call: its direction, answer and end times, block status, and the caller's
 * contact built from local and remote lookups. A worker thread runs fetchLocalContact and
 * fetchRemoteContact, each caching its result in a volatile field. The contact getter then merges
 * those results once and caches the merge. The state setter marks the call answered when it moves
 * to SPEAKING, which drives callType and isMissedIncomingCall. setCallFinished records the end
 * time for callDuration, and persistAsync writes the call record on a new thread.
 */
package com.dormezo.caller_id

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import app.contacts.util.CallLogReader
import app.contacts.util.PhoneNumbers
import app.callerid.convert.ContactEntityConverter
import app.prefs.AppSettings
import app.report.CrashReporter
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.events.ContactSavedAfterCallEvent
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import kotlin.concurrent.thread
import logging.Logger

/**
 * A holder of information regarding the ICE contact and the state of a single call.
 */
@AnyThread
class ICEContactStateHandler(
        context: Context,
        internal val phoneNumberEx: PhoneNumbers.ParsedPhone?,
        private val originalPhoneNumber: String?,
        val isOutgoingCall: Boolean
) {

    /**
     * Null means undecided. Init, blocking and fetchLocalContact change it here only toward false
     * or while it is not already false, so a false value is never raised back to true by this
     * class.
     */
    var shouldShowAfterCall: Boolean? = null
    /**
     * Outgoing calls count from construction, while incoming ones stay 0 until the state setter
     * records the answer time. Reaching SPEAKING resets this for outgoing calls as well.
     */
    var callStartedTimestamp: Long = if (isOutgoingCall) System.currentTimeMillis() else 0
        private set
    var callEndedTimestamp: Long = 0
        private set
    var blockParams: Blocker.BlockParams? = null
        private set

    @Volatile
    private var blocked = false
        /**
         * Setting true also forces shouldShowAfterCall to false, so a blocked call gets no
         * after-call screen. Setting false leaves that flag unchanged.
         */
        private set(value) {
            field = value
            if (value) {
                shouldShowAfterCall = false
            }
        }

    /**
     * Meaningful only after setCallFinished. Example: start 1000 and end 61000 give 60000 ms. An
     * unanswered incoming call has start 0, so it yields the raw end timestamp.
     */
    val callDuration: Long
        @UiThread
        get() = callEndedTimestamp - callStartedTimestamp

    /**
     * Filled from the call log by fetchLocalContact. Stays null before that fetch or when
     * originalPhoneNumber is null.
     */
    var recentCallTimeForPhoneNumberInMs: Long? = null
        private set

    val contact: ICEContact
        @AnyThread
        get() {
            // The first merge is cached, so a remote contact fetched after the first read never
            // appears in later reads.
            val mergedContact = mergedContact
            if (mergedContact != null) {
                return mergedContact
            }

            val localContact = localContact
            val remoteContact = remoteContact

            // Without a local contact the remote one is ignored, and an empty contact carrying
            // only the dialled number is cached instead.
            if (localContact == null) {
                run {
                    CrashReporter.logMessage("ICEContactStateHandler getContact localContact==null")
                }

                val contact = ICEContact()
                contact.calledNumber = originalPhoneNumber
                this.mergedContact = contact

                return contact
            }

            val merged = ICEContactFetcher.mergeContacts(localContact, remoteContact)
            this.mergedContact = merged

            return merged
        }

    /**
     * Starts false so the !! in isCallFinished cannot fail.
     */
    private val isCallFinishedLiveData = MutableLiveData<Boolean>(false)
    val isCallFinished: Boolean
        @UiThread
        get() = isCallFinishedLiveData.value!!

    private var isCallAnswered = false

    val isMissedIncomingCall: Boolean
        get() = !isOutgoingCall && !isCallAnswered

    @Volatile
    private var remoteContact: ICEContact? = null

    @Volatile
    private var localContact: ICEContact? = null

    @Volatile
    private var mergedContact: ICEContact? = null

    val isBlocked: Boolean
        get() = blocked

    // For incoming calls the type depends on whether the call was answered
    var callType: CallType = if (isOutgoingCall) CallType.OUTGOING else CallType.INCOMING
        get() {
            // Re-evaluated on every read, so an incoming call reads as MISSED_INCOMING_CALL until
            // state reaches SPEAKING.
            if (!isOutgoingCall) {
                field = if (isCallAnswered) CallType.INCOMING else CallType.MISSED_INCOMING_CALL
            }
            return field
        }
        private set

    var state = if (isOutgoingCall) ConversationState.CALLING_TO_OTHER else ConversationState.CALLING_TO_ME
        set(newState) {
            val oldState = field

            field = newState

            // Only an actual change counts, so setting SPEAKING again keeps the first answer time.
            if (oldState != state) {
                if (state == ConversationState.SPEAKING) {
                    isCallAnswered = true
                    callStartedTimestamp = System.currentTimeMillis()
                }
            }
        }

    enum class CallType {
        INCOMING, OUTGOING, MISSED_INCOMING_CALL
    }

    enum class ConversationState {
        CALLING_TO_ME, SPEAKING, CALLING_TO_OTHER
    }

    init {
        CrashReporter.logMessage("ICEContactStateHandler handling call of $originalPhoneNumber ${phoneNumberEx?.normalizedNumber}")

        // No parsed number plus a null or blank raw number means the caller is hidden.
        if (phoneNumberEx == null &&
                (originalPhoneNumber == null || originalPhoneNumber.isBlank())) {
            CrashReporter.logMessage("ICEContactStateHandler private/unknown phone number (no phone number), so after-call shouldn't be shown")
            shouldShowAfterCall = false
        }

        // Skips the permission check once the flag is already false.
        if (shouldShowAfterCall != false && !BaseICEManager.isAllowedToShowUiForPhoneCalls(context)) {
            shouldShowAfterCall = false

        }
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @WorkerThread
    fun fetchLocalContact(): ICEContact {
        val existingContact = localContact
        if (existingContact != null) {
            return existingContact
        }

        // The call-log lookup runs before the !! below, so it is stored even if that throws for an
        // unparsed number.
        if (originalPhoneNumber != null) {
            recentCallTimeForPhoneNumberInMs = CallLogReader.getLastCallTime(App.instance, originalPhoneNumber, phoneNumberEx)
        }

        val fetchedContact = ICEContactFetcher.getLocalContact(phoneNumberEx!!)
        localContact = fetchedContact

        if (shouldShowAfterCall != false) {
            // Non-device contacts always show the screen. Device contacts show it only when the
            // setting allows.
            shouldShowAfterCall = !fetchedContact.isDeviceContact || AppSettings.isAfterCallDialogEnabled()
        }

        return fetchedContact
    }

    @WorkerThread
    internal fun fetchRemoteContact(callerIdAction: ICEContactFetcher.CallerIdAction?): ICEContact {
        val existingContact = remoteContact
        if (existingContact != null) {
            return existingContact
        }

        // Both arguments must be non-null on the first fetch or !! throws. Later calls return the
        // cached contact.
        val fetchedContact = ICEContactFetcher.getRemoteContact(phoneNumberEx!!, callerIdAction!!)
        remoteContact = fetchedContact
        return fetchedContact
    }

    @AnyThread
    internal fun persistAsync() {
        thread {
            try {
                // Reading contact triggers and caches the merge, freezing it for all later reads.
                val candidate = contact
                val converter = ContactEntityConverter()
                var callerIdEntity = converter.toEntity(candidate, CallerIdEntity::class.java)
                // For custom blocks, the stored spam row replaces the converted contact. If no row
                // exists, !! throws, the outer catch logs it, and no row or event is written.
                if (blockParams != null && blockParams!!.blockType == Blocker.BlockType.CUSTOM) {
                    val spamCallEntity = CallerIdDBManager.getSpam(callerIdEntity.phoneNumber)
                    val spamConverter = ContactEntityConverter()
                    callerIdEntity = spamConverter.copyEntity(spamCallEntity!!, CallerIdEntity::class.java)
                }
                callerIdEntity.timestamp = System.currentTimeMillis()
                callerIdEntity.isIncoming = !isOutgoingCall
                callerIdEntity.isBlocked = isBlocked
                callerIdEntity.isMissed = isMissedIncomingCall

                run {
                    CallerIdDBManager.addCallerId(callerIdEntity)
                }

                try {
                    // Links only when both lookups exist, the caller is not a device contact, and
                    // the name or thumbnail differs. A failure here is logged without stopping the
                    // event.
                    if (localContact != null
                                    && remoteContact != null
                                    && !localContact!!.isDeviceContact
                                    && (!localContact!!.contactName.contentEquals(remoteContact!!.contactName) || !localContact!!.photoThumbnailPath.contentEquals(remoteContact!!.photoThumbnailPath))) {
                        val linkConverter = ContactEntityConverter()
                        for (destination in ContactIdEntity.DERIVED_CLASSES) {
                            val contactIdEntity = linkConverter.toEntity(candidate, destination)
                            CallerIdDBManager.updateCallerIdTablesWithCallerIdInfo(contactIdEntity)
                        }
                    }
                } catch (exception: Exception) {
                    run { Logger.logThrowable(exception) }


                }

                // Reached only after addCallerId returned without throwing.
                ContactSavedAfterCallEvent().dispatch()

            } catch (exception: Exception) {
                run { Logger.logThrowable(exception) }
            }
        }
    }

    @UiThread
    fun setCallFinished() {
        // LiveData.setValue must run on the main thread, matching the UiThread annotation.
        isCallFinishedLiveData.value = true
        callEndedTimestamp = System.currentTimeMillis()
    }

    companion object {
        @JvmField
        val PHOTO_SIZE = App.instance.resources.getDimensionPixelSize(R.dimen.com_dormezo_contact_photo_size)
    }

    fun setBlocked(blockParams: Blocker.BlockParams) {
        blocked = true
        this.blockParams = blockParams
    }
}
