/*
 * Loads call recordings for a list screen and turns them into rows grouped by day. loadRecordings
 * checks permissions, then subscribes once to the record stream on the IO scheduler. Each emitted
 * list is rebuilt into date headers and record rows, then published through state. Formatted
 * numbers and looked-up contacts are cached across emissions in concurrent maps. The delete
 * methods forward to the cleaner and run without waiting for a result.
 */
package com.dormezo.activities.phone_call_recording_list

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.SimpleExoPlayer
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.infra.BaseViewModel
import com.dormezo.job_task.RestorePhoneCallRecordingsWorker
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import app.callrecords.CallRecordStream
import app.callrecords.CallRecordsCleaner
import app.model.CallRecord
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.contacts.util.PhoneNumbers
import callrecording.CallRecordingRepository
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import permissions.PermissionGroup
import permissions.PermissionHelper

class PhoneCallRecordingListViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        private val requiredPermissions = EnumSet.of(PermissionGroup.AUDIO_FILES_OR_STORAGE, PermissionGroup.MICROPHONE, PermissionGroup.CONTACTS)

        fun getRequiredPermissions() = requiredPermissions
    }

    //cache of formatted phone numbers, keyed by the raw phone number
    private val filePathCache = ConcurrentHashMap<String, String>()

    //cache of local contacts, keyed by the raw phone number
    private val contactCache = ConcurrentHashMap<String, AtomicReference<ICEContact?>>()

    val state = MutableLiveData<ViewState>()

    var player: SimpleExoPlayer? = null

    private val callRecordsSource: CallRecordStream
    private val callRecordsManager: CallRecordsCleaner

    /**
     * Both collaborators are read from CallRecordingRepository once, at construction.
     */
    init {
        CallRecordingRepository.run {
            callRecordsSource = callRecordStream
            this@PhoneCallRecordingListViewModel.callRecordsManager = callRecordsCleaner
        }
    }

    /**
     * The work runs on the IO scheduler and its result is ignored. Errors are only printed, and
     * the Disposable is not passed to addDisposable.
     */
    fun deleteRecording(callRecordingId: Long, filePath: String?) {
        callRecordsManager.deleteRecordAndFile(callRecordingId, filePath)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    fun deleteRecordings(callRecordIds: List<Long>, filePathsToDelete: MutableCollection<String>?) {
        callRecordsManager.deleteRecordsAndFiles(callRecordIds, filePathsToDelete)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    @SuppressLint("MissingPermission", "CheckResult")
    @UiThread
    fun loadRecordings(maxPhoneCallRecordings: Int = 0) {
        val context = getApplication<Application>()

        // If any required group is missing, state becomes MissingPermissionsState and no
        // subscription is made.
        if (!PermissionHelper.hasAllGroupPermissions(context, requiredPermissions)) {
            state.value = ViewState.MissingPermissionsState
            return
        }

        val currentState = state.value

        // A null or ErrorState state starts a new load, while Loading or Loaded returns early,
        // which keeps one active subscription. MissingPermissionsState matches neither branch, so
        // it stays as is and a subscription still starts.
        if (currentState == null || currentState is ViewState.ErrorState)
            state.value = ViewState.LoadingState

        else if (currentState == ViewState.LoadingState || currentState is ViewState.LoadedState)
            return //if already loading or loaded, return

        //Else, we are loading, let's do so
        if (state.value == null)
            state.value = ViewState.LoadingState

        // The subscriber is run for every list the stream emits, and each time the whole row list
        // is rebuilt from scratch.
        addDisposable(callRecordsSource.observeRecords(maxPhoneCallRecordings)
            .subscribeOn(Schedulers.io())
            .subscribe({ recordings ->
                if (!AppPreferences.isPhoneCallRecordingRestorationCheckNeeded(context)) {
                    AppSettings.ensureMaxPhoneCallRecordingsDefault()

                } else {
                    AppPreferences.setPhoneCallRecordingRestorationScheduled(context, true)
                    RestorePhoneCallRecordingsWorker.schedule(applicationContext)
                }

                val requiredListItemsForView = ArrayList<ListItem>()
                // A new header is added whenever a record's day differs from the previous header's
                // day, so day grouping depends on the stream's order. For example, records at
                // 23:50 and 10:00 on the 5th, then 09:00 on the 4th, give: header 5th, two rows,
                // header 4th, one row.
                var dateHeader: Calendar? = null
                val calendar = Calendar.getInstance()

                val itemIdsAndFilePaths = HashMap<Long, String>()

                recordings.forEach { recording ->
                    itemIdsAndFilePaths[recording.id] = recording.filePath

                    calendar.timeInMillis = recording.startTime

                    // handle adding date headers:
                    if (dateHeader == null || !DateNameFormattingUtils.areOfSameDate(calendar, dateHeader)) {
                        dateHeader = if (dateHeader == null)
                            // The first header clones calendar, because calendar is overwritten
                            // for every record. Later headers reuse that clone, which works
                            // because DateHeaderItem keeps only the Long value.
                            calendar.clone() as Calendar

                        else
                            dateHeader!!.apply { timeInMillis = calendar.timeInMillis }

                        DateNameFormattingUtils.resetTime(dateHeader!!)
                        requiredListItemsForView += ListItem.DateHeaderItem(dateHeader!!.timeInMillis)
                    }

                    //handle adding the record:
                    val phoneNumber = recording.phoneNumber

                    val formattedPhoneNumber : String = if(phoneNumber.isNullOrBlank())
                        ""

                    else {
                        var filePathCached = filePathCache[phoneNumber]

                        if (filePathCached== null) {
                            val filePathFormatted = PhoneNumbers.format(phoneNumber) ?: ""
                            // putIfAbsent returns the value another thread may already have
                            // stored, so every caller ends up with the same string. When format
                            // returns null, an empty string is cached, so formatting is not
                            // retried.
                            filePathCached = filePathCache.putIfAbsent(phoneNumber, filePathFormatted) ?: filePathFormatted
                        }

                        filePathCached
                    }


                    val contact = if (phoneNumber.isNullOrBlank())
                        null

                    else {
                        // This follows the same race-tolerant pattern as above. A number that does
                        // not parse caches an empty reference.
                        val contactWrapperFromCache = contactCache[phoneNumber] ?: let {
                            val phoneInfo = PhoneNumbers.parse(phoneNumber)

                            val candidate = if (phoneInfo == null)
                                AtomicReference<ICEContact?>(null)

                            else
                                AtomicReference(ICEContactFetcher.getLocalContact(phoneInfo))

                            contactCache.putIfAbsent(phoneNumber, candidate) ?: candidate
                        }

                        contactWrapperFromCache.get()
                    }

                    requiredListItemsForView += ListItem.CallRecordItem(recording, formattedPhoneNumber, contact, Date(recording.startTime))
                }

                //publish list
                state.postValue(ViewState.LoadedState(requiredListItemsForView, itemIdsAndFilePaths))

            }, {
                it.printStackTrace()
                state.postValue(ViewState.ErrorState(it))
            }))
    }

    /**
     * viewType tells the three row kinds apart: 1 for record, 2 for header, 3 for date header.
     * loadRecordings never produces HeaderItem.
     */
    sealed class ListItem(val viewType: Int) {
        class CallRecordItem(val callRecord: CallRecord,
                             val formattedPhoneNumber: String?,
                             val contact: ICEContact?,
                             val dateTimeStart: Date) : ListItem(1)

        data object HeaderItem : ListItem(2)

        //use this as the divider:
        class DateHeaderItem(val timeInMs: Long) : ListItem(3) {
            override fun toString(): String {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timeInMs
                // Calendar.MONTH is zero-based, so January 5 prints as year-0-5.
                return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)}-${calendar.get(Calendar.DAY_OF_MONTH)}"
            }
        }
    }

    sealed class ViewState {
        data object LoadingState : ViewState() {
            override fun toString() = "Loading"
        }

        /**
         * itemIdsAndFilePaths maps the id of each record in data to its filePath. That pairing
         * matches what deleteRecordings takes.
         */
        class LoadedState(val data: ArrayList<ListItem>, val itemIdsAndFilePaths: HashMap<Long, String>) : ViewState()
        class ErrorState(val ex: Throwable) : ViewState()
        data object MissingPermissionsState : ViewState() {
            override fun toString() = "MissingRequiredPermissions"
        }
    }
}
