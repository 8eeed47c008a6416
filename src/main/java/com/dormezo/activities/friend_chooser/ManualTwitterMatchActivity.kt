/*
 * Lets the user browse Twitter in a web view to pick the profile that matches a contact, parsing
 * each captured page on a background executor. While the following page is open, the friends
 * parsed from it are merged on the UI thread until three captures in a row add nothing new. When a
 * single profile with an id and a first name is captured after the match dialog was dismissed, the
 * collected friends go to the Twitter manager and the match dialog reopens for that profile.
 * Cancelling the match also hands over the collected friends.
 */
package com.dormezo.activities.friend_chooser

import android.content.Context
import android.content.Intent
import androidx.annotation.UiThread
import com.dormezo.activities.base_scrape.BaseManualMatchScrapeActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.tw.NoAccessTWManager
import com.dormezo.sn_managers.tw.TWHtmlParser
import com.dormezo.sn_managers.tw.entities.TWFriendUser
import com.dormezo.sn_managers.tw.entities.TWUser
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import app.sync.manager.SocialNetworkManagers
import twitter.TwitterUserConverter
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ManualTwitterMatchActivity : BaseManualMatchScrapeActivity() {

    companion object {
        fun createIntent(context: Context, userId: String, contactName: String?): Intent {
            return Intent(context, ManualTwitterMatchActivity::class.java).apply {
                putExtra("extra_user_id", userId)
                putExtra("extra_user_name", contactName)
            }
        }

        private fun scrapeProfileAndFriends(activity: ManualTwitterMatchActivity, url: String?, html: String) {
            // Friends are parsed only while scraping is active and the exact following URL is
            // loaded.
            if (activity.scrapingActive && url == activity.getSearchUrl()) {
                TWHtmlParser.findFriends(html).let { friends ->
                    activity.runOnUiThread { mergeFriends(friends, activity) }
                }
            }

            // Only a single profile page (not the feed or the following list) yields a profile
            val profile = if (url.let { it == null || it == "https://twitter.com/" || it == "https://twitter.com" || it.contains("/home") || it.contains("/following") }) null else TWHtmlParser.findProfile(html)
            // A profile counts only with an id, a non-empty first name and the match dialog
            // already dismissed.
            if (profile?.id != null) {
                val firstName = profile.firstName
                if (!firstName.isNullOrEmpty()) {
                    if (activity.isMatchDialogDismissed) {
                        AnalyticsService.trackScraperEvent(AnalyticsService.ScraperEvent.TW_FOUND_PROFILE_MANUAL_MATCH)
                        if (!activity.matchedFriends.contains(profile)) {
                            (SocialNetworkManagers.getManager(SocialNetworkType.TWITTER) as NoAccessTWManager).addWebViewFriends(ArrayList(activity.matchedFriends))
                        }
                        // Runs on the executor thread, so dialog work is posted back to the UI
                        // thread.
                        activity.runOnUiThread { finishWithProfile(activity, profile) }
                    }
                }
            }
        }

        @UiThread
        private fun mergeFriends(friends: Set<TWFriendUser>, activity: ManualTwitterMatchActivity) {
            // An empty parse changes neither the active flag nor the duplicate counter.
            if (friends.isEmpty()) return
            activity.scrapingActive = true

            // Any new friend resets the counter. Otherwise a third page in a row that adds no new
            // friends (count 1, 2, then 3) stops scraping and closes the progress dialog.
            if (!activity.matchedFriends.containsAll(friends)) {
                activity.matchedFriends.addAll(friends)
                activity.apply { duplicateRounds = 0 }
            } else if (++activity.duplicateRounds > 2) {
                activity.scrapingActive = false
                activity.dismissProgressDialog()
            }
        }

        @UiThread
        private fun finishWithProfile(activity: ManualTwitterMatchActivity, friendUser: TWUser) {
            val matchDialog = activity.supportFragmentManager.findFragmentByTag(MatchContactDialogFragment.fragmentTag()) as MatchContactDialogFragment?
            if (matchDialog != null) {
                // commitNow removes the old dialog at once, so it is gone before the new one is
                // shown.
                activity.supportFragmentManager.beginTransaction().remove(matchDialog).commitNow()
            }
            activity.showMatchDialog(TwitterUserConverter(0L).convertFirst(friendUser))
        }

    }

    /**
     * Backed by a concurrent map, because the executor thread reads this set while the UI thread
     * adds to it.
     */
    private val matchedFriends = Collections.newSetFromMap(ConcurrentHashMap<TWFriendUser, Boolean>())
    private var duplicateRounds: Int = 0

    /**
     * Starts true so the first following page is parsed. mergeFriends turns it off after repeated
     * rounds with no new friends.
     */
    private var scrapingActive = true

    override fun isRetryRequired(address: String): Boolean {
        return false
    }

    override fun getSearchUrl() = "https://twitter.com/following"
    override fun getLayoutId() = R.layout.activity_manual_ltwitter_match
    override fun getToolbarId() = R.id.activity_manual_twitter_match__toolbar

    override fun onHtmlCaptured(html: String, url: String?) {
        // Parsing runs off the UI thread, and its results are posted back through runOnUiThread.
        executor.execute { scrapeProfileAndFriends(this@ManualTwitterMatchActivity, url, html) }
    }

    override fun onMatchCancelled() {
        (SocialNetworkManagers.getManager(SocialNetworkType.TWITTER) as NoAccessTWManager).addWebViewFriends(ArrayList(matchedFriends))
    }

}
