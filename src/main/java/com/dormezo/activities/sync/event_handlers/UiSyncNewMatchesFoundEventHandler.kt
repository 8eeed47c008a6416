/*
 * Handles the sync event that carries new matches and conflicts. Both lists are copied and turned
 * into extra-data rows. If both are empty, the result is set at once; otherwise
 * ContactsMatcherFragment is shown and an EventBus listener waits for the user. That listener is
 * registered before the fragment is shown, and it reacts either to the matching-done event, which
 * merges the edited rows into the result, or to the back button, which asks through
 * SyncStopDialogFragment whether to stop the sync. setEventResult reads isStoppingSync to choose
 * between a null result and a WrongMatchesHolder.
 */
package com.dormezo.activities.sync.event_handlers

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.collections.collectionSize
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.fragment_contacts_matcher.ContactsMatcherFragment
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.activities.sync.list_adapters.ContactExtraDataForConflicts
import com.dormezo.activities.sync.list_adapters.ContactExtraDataForMatching
import com.dormezo.activities.sync.list_adapters.ContactExtraDataHelper
import com.dormezo.db.wrong_matches.WrongMatchesDTO
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.utils.analytics.AnalyticsService
import app.events.AppEvent
import app.events.EventBus
import sync.WrongMatchesHolder
import app.prefs.AppPreferences
import app.events.FragmentSyncEvent
import com.dormezo.sync.events.SyncEvent
import com.dormezo.sync.events.SyncEventType
import app.events.SyncMatchingDoneEvent
import com.dormezo.sync.events.SyncNewMatchesFoundEvent

/**
 * Shows the manual matching screen for new matches and conflicts, then sets the event result.
 */
@SuppressLint("UseRequireInsteadOfGet")
class UiSyncNewMatchesFoundEventHandler(syncEvent: SyncEvent) : UiSyncEventHandler(syncEvent) {
    /**
     * Set only by the stop dialog's OK button, just before setEventResult, so that call stores a
     * null result; it is never reset to false.
     */
    private var isStoppingSync: Boolean = false

    override fun getUiMessage(activity: SyncActivity): String? = null

    override fun handleEvent(syncActivity: SyncActivity) {
        val appPreferences = AppPreferences
        // Analytics here and below are tracked only when AppPreferences.isSupported is false.
        if (!appPreferences.isSupported) {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.MANUAL_MATCH_SCREEN_UI_MATCHES_HANDLER_HANDLE_EVENT_START)
        }
        with(getEvent()) {
            val matchedContactsCopy = ArrayList(matchedContacts)//no modifications needed, only show these contacts to user
            val conflictingContactsCopy = ArrayList(conflictingContacts)//no modifications needed, only show these contacts to user
            if (!appPreferences.isSupported) {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.MANUAL_MATCH_SCREEN_UI_MATCHES_HANDLER_HANDLE_EVENT_GET_COPY)
            }
            // These rows are what the matcher fragment receives and what setEventResult later
            // reads.
            val matchedContactsExtraData = ContactExtraDataHelper.convertContactsToExtraData(matchedContactsCopy, ContactExtraDataForMatching::class.java)
            val conflictingContactsExtraData = ContactExtraDataHelper.convertContactsToExtraData(conflictingContactsCopy, ContactExtraDataForConflicts::class.java)
            if (!appPreferences.isSupported) {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.MANUAL_MATCH_DECIDE_HOW_TO_HANDLE_MATCHES)
            }
            if (matchedContactsExtraData.isEmpty() && conflictingContactsExtraData.isEmpty()) {//no contacts to show, user didn't need to do anything
                // isStoppingSync is still false here, so a WrongMatchesHolder is set and the sync
                // fragment is shown again.
                setEventResult(syncActivity, matchedContactsExtraData)
            } else {
                // The listener is subscribed only to the two event types given after the object.
                EventBus.register(object : EventBus.EventListener2 {
                    override fun onEventDispatched(event: AppEvent) {
                        when (event.type) {
                            SyncEventType.SYNC_MANUAL_MATCHING_DONE -> {
                                // Unregistering first means a later done or back event cannot set
                                // the result a second time.
                                EventBus.unregister(this)
                                with(event as SyncMatchingDoneEvent) {
                                    val fragment = fragment//the source fragment is only needed for getting the activity
                                    if (!AppPreferences.isSupported) {
                                        // The choice depends on the conflict rows from the start
                                        // of handleEvent, not on what the done event carries.
                                        AnalyticsService.trackSyncEvent(if (conflictingContactsExtraData.isEmpty()) AnalyticsService.SyncEvent.MANUAL_MATCH_SCREEN_CONFLICTS_EMPTY else AnalyticsService.SyncEvent.RESOLVE_CONFLICTS_SET_RESULT_LISTENER)
                                    }

                                    // matched and conflicting contacts are deliberately collected together
                                    val allMatchedContacts = ArrayList<ContactExtraData>(this.matchedContacts.collectionSize() + this.conflictingContacts.collectionSize()).apply {
                                        // this@with points at the done event, so these are the
                                        // lists returned by the fragment, not the copies above; a
                                        // null list is skipped, e.g. 3 matched plus null conflicts
                                        // gives a list of 3.
                                        this@with.matchedContacts?.let { addAll(it) }
                                        this@with.conflictingContacts?.let { addAll(it) }
                                    }
                                    // The activity is taken from the event's fragment rather than
                                    // from the captured syncActivity.
                                    setEventResult(fragment.activity as SyncActivity, allMatchedContacts)
                                }
                            }

                            SyncEventType.SYNC_MANUAL_MATCHING_BACK_BUTTON -> {
                                // The listener stays registered here, so each back press shows a
                                // new dialog and Cancel leaves the matching screen open.
                                val fragment = (event as FragmentSyncEvent).fragment
                                val dialogFragment = SyncStopDialogFragment()
                                dialogFragment.positiveClickRunnable = Runnable {
                                    EventBus.unregister(this)
                                    // This must come before setEventResult below, or a
                                    // WrongMatchesHolder would be built from the empty list and
                                    // the sync fragment shown.
                                    isStoppingSync = true
                                    (dialogFragment.activity as SyncActivity).stopSync()
                                    setEventResult(dialogFragment.activity as SyncActivity, ArrayList<ContactExtraData>())
                                }
                                dialogFragment.show(fragment.activity!!, SyncStopDialogFragment.TAG)
                            }
                        }
                    }
                }, SyncEventType.SYNC_MANUAL_MATCHING_BACK_BUTTON, SyncEventType.SYNC_MANUAL_MATCHING_DONE)
                // Shown only after the listener is registered.
                ContactsMatcherFragment().apply {
                    setData(matchedContactsExtraData, conflictingContactsExtraData)
                    syncActivity.showFragment(this)
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the handler was built with any other event type.
     */
    override fun getEvent(): SyncNewMatchesFoundEvent = super.getEvent() as SyncNewMatchesFoundEvent

    private fun setEventResult(syncActivity: SyncActivity, matchedContactsExtraData: ArrayList<ContactExtraData>) {
        val appPreferences = AppPreferences
        if (!appPreferences.isSupported) {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.MANUAL_MATCH_SCREEN_SET_RESULT)
        }
        // When stopping, showSyncFragmentAfterDoneMatching is skipped as well.
        if (isStoppingSync) {
            getEvent().result = null//no result to return
        } else {
            syncActivity.showSyncFragmentAfterDoneMatching()
            val excludeMatches = ArrayList<WrongMatchesDTO>()
            // The helper fills excludeMatches from the rows; only that list is kept in the result.
            ContactExtraDataHelper.retrieveMatchedContactList(matchedContactsExtraData, excludeMatches)
            if (!appPreferences.isSupported) {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.MANUAL_MATCH_SCREEN_AFTER_RETRIEVE_CONTACT_MATCHES)
            }
            val wrongMatchesHolder = WrongMatchesHolder()
            wrongMatchesHolder.wrongMatches = excludeMatches
            getEvent().result = wrongMatchesHolder
        }
    }

    /**
     * Confirmation dialog for stopping the sync; the caller must set positiveClickRunnable before
     * the OK button is pressed.
     */
    class SyncStopDialogFragment : BaseDialogFragment() {
        var positiveClickRunnable: Runnable? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = this.activity!!
            val resources = activity.resources
            return AlertDialog.Builder(activity).apply {
                setTitle(R.string.dialog_stop_sync_title)
                setMessage(R.string.dialog_stop_sync_message)
                // Back or an outside tap dismisses the dialog without running the runnable, as
                // does the Cancel button with its null listener.
                setCancelable(true)
                // If the runnable is null, OK only dismisses the dialog.
                setPositiveButton(resources.getString(R.string.dialog_option_ok)) { _, _ ->
                    positiveClickRunnable?.run()
                }
                setNegativeButton(resources.getString(R.string.dialog_option_cancel), null)
            }.create()
        }

        companion object {
            /**
             * Used as the fragment tag when the dialog is shown.
             */
            val TAG: String = SyncStopDialogFragment::class.java.canonicalName!!
        }
    }

}
