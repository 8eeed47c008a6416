/*
 * Lists contacts in conflict, opens the single-contact matcher when one is tapped, and uses the
 * question placeholder instead of initials. It sends the "reached resolve conflicts" analytics
 * event only once: onStart sends it and sets the flag, onSaveInstanceState stores the flag, and
 * onCreate restores it, so a recreated fragment does not report again.
 */
package com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments

import android.os.Bundle
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.fragment_single_contact_matcher.SingleContactMatcherFragment
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.utils.analytics.AnalyticsService

class ConflictsListFragment : BaseMatchListFragment() {

    private var hasReportedAboutReachingScreen = false

    /**
     * False makes the adapter pass no initial text and use R.drawable.question for rows without a
     * photo.
     */
    override fun getUseInitialWhenNoImageFound() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasReportedAboutReachingScreen = savedInstanceState?.getBoolean(SAVED_STATE_REPORTED_REACHING_SCREEN) ?: false
    }

    /**
     * Casts the host to SyncActivity, so this fragment assumes it is hosted there.
     */
    override fun onItemClick(item: ContactExtraData) {
        (activity as SyncActivity).showFragment(SingleContactMatcherFragment().setContact(item, true))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVED_STATE_REPORTED_REACHING_SCREEN, hasReportedAboutReachingScreen)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes visible, so this flag limits the event to
        // once per instance and its restored state.
        if (!hasReportedAboutReachingScreen) {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.REACHED_RESOLVE_CONFLICTS_FRAGMENT)
            hasReportedAboutReachingScreen = true
        }
    }

    companion object {
        private const val SAVED_STATE_REPORTED_REACHING_SCREEN = "SAVED_STATE_REPORTED_REACHING_SCREEN"
    }
}
