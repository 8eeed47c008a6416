/*
 * Shows the manual-matching list, opens a single-contact matcher for a tapped item and sends one
 * analytics event the first time the screen starts. The flag that records the event is kept in the
 * saved-instance bundle, so onCreate restores it before onStart checks it.
 */
package com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments

import android.os.Bundle
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.fragment_single_contact_matcher.SingleContactMatcherFragment
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.utils.analytics.AnalyticsService

class MatchListFragment : BaseMatchListFragment() {

    private var hasReportedAboutReachingScreen: Boolean = false

    override fun onItemClick(item: ContactExtraData) {
        (getActivity() as SyncActivity).showFragment(SingleContactMatcherFragment().setContact(item, false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the bundle is null, so the flag starts false.
        hasReportedAboutReachingScreen = savedInstanceState?.getBoolean(SAVED_STATE_REPORTED_REACHING_SCREEN) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVED_STATE_REPORTED_REACHING_SCREEN, hasReportedAboutReachingScreen)
    }

    override fun onStart() {
        super.onStart()

        // The flag is restored after recreation and set here, so rotating or coming back to this
        // screen does not send the event again.
        if (!hasReportedAboutReachingScreen) {
            AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.REACHED_MANUAL_MATCHING_FRAGMENT)
            hasReportedAboutReachingScreen = true
        }
    }

    companion object {
        private const val SAVED_STATE_REPORTED_REACHING_SCREEN = "SAVED_STATE_REPORTED_REACHING_SCREEN"
    }
}
