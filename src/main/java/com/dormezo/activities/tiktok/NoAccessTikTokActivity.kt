/*
 * Runs TikTok's WebView login and scrape on top of BaseLoginScrapeActivity: the overrides supply
 * URLs, limits and hooks, and onHtmlScraped parses each chunk of scraped HTML according to the
 * current mode. In SEARCH_USER mode, TikTokParser fills currentUser until both id and firstName
 * are set. At that point the user is saved once to NoAccessTikTokManager and its big picture URL
 * is posted to the UI thread. In SEARCH_FRIENDS mode, each parsed batch goes to the manager at
 * once and into the friends set on the UI thread. onScrapeFinished saves what remains, sets the
 * result and closes the activity.
 */
package com.dormezo.activities.tiktok

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity.HtmlChunker
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity.ScrapeMode
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.tiktok.NoAccessTikTokManager
import com.dormezo.sn_managers.tiktok.TikTokParser
import com.dormezo.sn_managers.tiktok.entities.TikTokCurrentUser
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService

class NoAccessTikTokActivity : BaseLoginScrapeActivity() {
    /**
     * Filled only by addFriendsOnUi on the UI thread; while it is empty, isHtmlStreamed reports
     * true.
     */
    private val friends = HashSet<TikTokFriendUser>()
    /**
     * Becomes true once parsing has handed the user to NoAccessTikTokManager, so onScrapeFinished
     * does not save it again.
     */
    private var userSaved = false
    private var currentUser = TikTokCurrentUser()
    override val layoutResId: Int
        get() = R.layout.twitter_login_activity
    override val toolbarId: Int
        get() = R.id.activity_manual_tw_match__toolbar
    override val isAutoLoginEnabled: Boolean
        get() = false
    override val isHtmlStreamed: Boolean
        get() = friends.isEmpty()
    override val loginUrl: String
        get() = "https://tiktok.com/login"
    override val searchUrl: String
        get() = String.format("https://tiktok.com/@%s", currentUser.id)
    override val scrapeIntervalMs: Int
        get() = 1000
    override val socialNetworkType: SocialNetworkType
        get() = SocialNetworkType.TIKTOK
    override val userPhotoUrl: String?
        get() = currentUser.smallImageUrl
    override val maxScrollCount: Int
        get() = 20
    override val maxProgressSec: Int
        get() = 75

    override fun setupViews() {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.NO_SDK_TIKTOK_LOGIN_STARTED)
    }

    override fun isInterceptedUrl(url: String?): Boolean {
        return (url?.contains("accounts.google", ignoreCase = false) == true || url?.contains("facebook", ignoreCase = false) == true
                || url?.contains("twitter", ignoreCase = false) == true)
    }

    // Third-party logins are not supported here, so the user is told to log in directly
    override fun onInterceptedUrl(url: String?): Boolean {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.twitter_block_google_login_message)
        builder.setPositiveButton(R.string.com_dormezo_dialog_option_ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
        return true
    }

    override fun isExistingUserReady(): Boolean {
        // A user the manager already holds replaces currentUser, so its id and name count toward
        // isSearchComplete.
        val user = NoAccessTikTokManager.currentUser
        return if (user != null) {
            currentUser = user
            true
        } else {
            false
        }
    }

    override fun isSearchComplete(): Boolean {
        // Both fields are required: a parsed id with no firstName yet keeps SEARCH_USER parsing
        // running on later chunks.
        return !currentUser.id.isNullOrEmpty() && !currentUser.firstName.isNullOrEmpty()
    }

    override fun onScrapeFinished() {
        // RESULT_OK is set if a user id or any friend was found; with neither, the activity
        // finishes without setting a result here.
        if (!currentUser.id.isNullOrEmpty()) {
            if (!userSaved) {
                NoAccessTikTokManager.setUser(currentUser)
            }
            setResult(Activity.RESULT_OK)
        }
        if (friends.isNotEmpty()) {
            // The whole collected set is passed again, even though each batch already reached the
            // manager during parsing.
            NoAccessTikTokManager.addWebViewFriends(ArrayList(friends), true)
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    // Opens the followers list of the profile page
    override fun onBeforeScrape(webView: WebView) {
        webView.loadUrl(
                "javascript:document.querySelector(\"[data-e2e='followers-count']\").click();")
    }

    override fun isUserScrapeEnabled(): Boolean {
        return true
    }

    override fun isFriendsScrapeEnabled(): Boolean {
        return true
    }

    // Picks one of the desktop user agents at random
    override fun onWebViewConfigured(webView: WebView) {
        webView.settings.userAgentString = listOf("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.106 Safari/537.36 OPR/38.0.2220.41",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36").random()
    }

    private val lock = Any()

    override fun onHtmlScraped(html: String) {
        // Parsing runs under lock, so overlapping calls handle their chunks one call at a time and
        // do not update currentUser and userSaved together.
        synchronized(lock) {
            val chunks = HtmlChunker.chunkString(html)
            for (chunk in chunks) {
                try {
                    when (mode) {
                        ScrapeMode.SEARCH_FRIENDS -> {
                            // This local shadows the field; the field changes only through the
                            // UI-thread post below, while the manager receives the batch
                            // immediately.
                            val friends = TikTokParser.findFriends(chunk)
                            if (friends.isNotEmpty()) {
                                runOnUiThread { addFriendsOnUi(this, friends) }
                                NoAccessTikTokManager.addWebViewFriends(ArrayList(friends), true)
                            }
                        }
                        ScrapeMode.SEARCH_USER -> {
                            if (!isSearchComplete()) {
                                TikTokParser.findAndAddUserDetails(chunk, currentUser)
                                // Saves the user the first time both fields are present after a
                                // parse, then marks it saved.
                                if (!userSaved && !currentUser.id.isNullOrEmpty() && !currentUser.firstName.isNullOrEmpty()) {
                                    NoAccessTikTokManager.setUser(currentUser)
                                    userSaved = true
                                    // Captured in a local before posting, so the UI callback gets
                                    // the URL as it stood when the user was saved.
                                    val bigPicUrl: String = currentUser.bigPictureUrl
                                    runOnUiThread { loadBigPictureOnUi(this, bigPicUrl) }
                                }
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    // Caught per chunk, so a failing chunk is reported and the remaining chunks
                    // are still parsed.
                    AnalyticsService.trackException("TikTokRegexFindUser", e)
                }
            }
        }
    }

    companion object {
        /**
         * Called only through runOnUiThread from onHtmlScraped, so the friends set is modified on
         * the UI thread only.
         */
        private fun addFriendsOnUi(activity: NoAccessTikTokActivity, uiFriends: Set<TikTokFriendUser>) {
            activity.friends.addAll(uiFriends)
        }

        private fun loadBigPictureOnUi(activity: NoAccessTikTokActivity, url: String) {
            // Hands the saved user's big picture URL to the base class through scrapeDialogUrl.
            activity.scrapeDialogUrl = url
        }
    }
}
