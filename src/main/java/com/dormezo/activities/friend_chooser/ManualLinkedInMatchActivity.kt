/*
 * Lets the user browse LinkedIn in the base class's web view to match a contact by hand,
 * collecting connections from each captured page. Every capture is processed on the background
 * executor. While collecting is on, friends are parsed and then merged on the UI thread, and the
 * page URL is checked for a profile id. A profile with an id and first name, found while no match
 * dialog is open, is shown in a match dialog on the UI thread. When the match is cancelled, the
 * collected connections go to the LinkedIn manager.
 */
package com.dormezo.activities.friend_chooser

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.dormezo.activities.base_scrape.BaseManualMatchScrapeActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.ln.LNHtmlParser
import com.dormezo.sn_managers.ln.NoAccessLnManager
import com.dormezo.sn_managers.ln.entities.LNFriendUser
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import linkedin.LNUserConverter
import app.sync.manager.SocialNetworkManagers
import org.apache.commons.lang3.StringUtils
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ManualLinkedInMatchActivity : BaseManualMatchScrapeActivity() {

    companion object {
        fun createIntent(context: Context, userId: String, contactName: String?): Intent {
            return Intent(context, ManualLinkedInMatchActivity::class.java).apply {
                putExtra("extra_user_id", userId)
                putExtra("extra_user_name", contactName)
            }
        }
    }

    /**
     * Counts consecutive friend results that added nothing new; collecting stops when it goes
     * above 2.
     */
    private var sameResultCount = 0
    /**
     * Backed by a concurrent map because processPageHtml reads it on the executor thread while
     * updateFriendsOnUi adds to it on the UI thread.
     */
    private val foundFriends: MutableSet<LNFriendUser> = Collections.newSetFromMap(ConcurrentHashMap<LNFriendUser, Boolean>())
    private var collectingFriends = true

    override fun isRetryRequired(address: String) = false

    override fun getSearchUrl() = "https://www.linkedin.com/mynetwork/invite-connect/connections/"

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.activity_manual_linkedin_match

    @IdRes
    override fun getToolbarId(): Int = R.id.activity_manual_linkedin_match__toolbar

    /**
     * All parsing, profile detection included, runs off the UI thread.
     */
    override fun onHtmlCaptured(html: String, url: String?) {
        val activity = this
        executor.execute {
            processPageHtml(activity, html, url)
        }
    }

    /**
     * Passes a copy of the collected set, so later additions do not reach the list the manager
     * holds.
     */
    override fun onMatchCancelled() {
        val manager = SocialNetworkManagers.instance.getManager(SocialNetworkType.LINKEDIN) as NoAccessLnManager
        manager.addWebViewFriends(ArrayList(foundFriends))
    }

    private fun processPageHtml(activity: ManualLinkedInMatchActivity, html: String, url: String?) {
        // This flag is read here on the executor thread but written on the UI thread.
        if (activity.collectingFriends) {
            val friendsList = LNHtmlParser.findFriends(html)
            activity.runOnUiThread { updateFriendsOnUi(friendsList, activity) }
        }

        // the profile id is the path part after "/in/"
        var lnUserId = StringUtils.substringBetween(url, "/in/", "/")
        if (lnUserId == null) {
            // For ".../in/abc/" the first call gives "abc". For ".../in/abc?x=1" there is no
            // closing slash, so this fallback runs and keeps "abc". A null url stays null, and a
            // url without "/in/" gives an empty string.
            lnUserId = StringUtils.substringAfter(url, "/in/")?.substringBefore("?")
        }

        // Pages that are not profiles stop here, after friend parsing.
        if (lnUserId == null || lnUserId.isEmpty()) return

        val lnUserFriend = LNHtmlParser.findProfile(html, lnUserId)
        // As on the Facebook screen, this needs an id, a non-empty first name and no open match
        // dialog.
        if (lnUserFriend.id != null && lnUserFriend.firstName != null && !lnUserFriend.firstName!!.isEmpty() && isMatchDialogDismissed) {
            AnalyticsService.trackScraperEvent(AnalyticsService.ScraperEvent.LN_FOUND_PROFILE_MANUAL_MATCH)

            // When the profile is not yet among the collected friends, the set gathered so far is
            // pushed to the manager before the dialog opens; the profile itself is not added to
            // the set.
            if (!activity.foundFriends.contains(lnUserFriend)) {
                val manager = SocialNetworkManagers.instance.getManager(SocialNetworkType.LINKEDIN) as NoAccessLnManager
                manager.addWebViewFriends(ArrayList(activity.foundFriends))
            }

            // Fragment transactions belong on the UI thread, so the dialog is opened there rather
            // than on the executor.
            activity.runOnUiThread { openProfileMatch(activity, lnUserFriend) }
        }
    }

    /**
     * Works like the Facebook version but without the resize or the preference flag: three
     * unchanged non-empty results in a row end collecting, and any new friend resets the count.
     * Here the progress dialog is only dismissed, never shown.
     */
    private fun updateFriendsOnUi(friendsList: Set<LNFriendUser>, activity: ManualLinkedInMatchActivity) {
        if (friendsList.isNotEmpty()) {
            activity.collectingFriends = true

            // after more than two unchanged results, stop collecting
            if (activity.foundFriends.containsAll(friendsList)) {
                activity.sameResultCount++
                if (activity.sameResultCount > 2) {
                    activity.collectingFriends = false
                    activity.dismissProgressDialog()
                }
            } else {
                activity.foundFriends.addAll(friendsList)
                activity.sameResultCount = 0
            }
        }
    }

    private fun openProfileMatch(activity: ManualLinkedInMatchActivity, lnFriendUser: LNFriendUser) {
        val friendDialogFragment = activity.supportFragmentManager.findFragmentByTag(MatchContactDialogFragment.fragmentTag()) as MatchContactDialogFragment?
        if (friendDialogFragment != null) {
            // commitNow removes the old dialog before showMatchDialog runs.
            activity.supportFragmentManager.beginTransaction().remove(friendDialogFragment).commitNow()
        }

        val socialNetwork = LNUserConverter(0L).convertFirst(lnFriendUser)
        activity.showMatchDialog(socialNetwork)
    }
}
