/*
 * Runs Twitter's WebView login and scrape on BaseLoginScrapeActivity, with the same structure as
 * the TikTok variant. It starts from a fixed following URL, blocks only Google login and
 * recognises the logged-in state by URL. onHtmlScraped parses chunks with TWHtmlParser, either
 * collecting friends or filling currentUser until idStr and firstName are both set, and then saves
 * that user once. onScrapeFinished stores any remaining user and friends in NoAccessTWManager and
 * finishes.
 */
package com.dormezo.activities.twitter

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity.HtmlChunker
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity.ScrapeMode
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.tw.NoAccessTWManager
import com.dormezo.sn_managers.tw.TWHtmlParser
import com.dormezo.sn_managers.tw.entities.TWCurrentUser
import com.dormezo.sn_managers.tw.entities.TWFriendUser
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import logging.Logger

class TwitterScrapeActivity : BaseLoginScrapeActivity() {
    /**
     * Modified only by addFriendsOnUi on the UI thread; isHtmlStreamed stays true until the first
     * batch arrives there.
     */
    private val friends = HashSet<TWFriendUser>()
    /**
     * Marks that parsing already saved the user, which stops onScrapeFinished from saving it a
     * second time.
     */
    private var userSaved = false
    private var currentUser = TWCurrentUser()
    override val layoutResId: Int
        get() = R.layout.twitter_login_activity
    override val toolbarId: Int
        get() = R.id.activity_manual_tw_match__toolbar
    override val isAutoLoginEnabled: Boolean
        get() = false
    override val isHtmlStreamed: Boolean
        get() = friends.isEmpty()
    override val loginUrl: String
        get() = "https://twitter.com/login"
    override val searchUrl: String
        get() = "https://twitter.com/following"
    override val scrapeIntervalMs: Int
        get() = 1000
    override val socialNetworkType: SocialNetworkType
        get() = SocialNetworkType.TWITTER
    override val userPhotoUrl: String?
        get() = currentUser.smallImageUrl
    override val maxScrollCount: Int
        get() = 20
    override val maxProgressSec: Int
        get() = 75

    override fun setupViews() {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.NO_SDK_TW_LOGIN_STARTED)
    }

    override fun isInterceptedUrl(url: String?): Boolean {
        // Case-sensitive, and only Google account pages are caught; a null url yields false.
        return (url?.contains("accounts.google", ignoreCase = false) == true)
    }

    // Google login is not supported here, so the user is told to log in directly
    override fun onInterceptedUrl(url: String?): Boolean {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.twitter_block_google_login_message)
        builder.setPositiveButton(R.string.com_dormezo_dialog_option_ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
        return true
    }

    override fun isLoggedInUrl(url: String): Boolean {
        return (url.contains("/home", ignoreCase = true) || url.equals("https://twitter.com/", ignoreCase = true))
    }

    override fun isExistingUserReady(): Boolean {
        // A stored user becomes currentUser, so isSearchComplete can already be true before any
        // HTML is parsed.
        val user = NoAccessTWManager.currentUser
        if (user != null) {
            currentUser = user
            return true
        }

        return false
    }

    override fun isSearchComplete(): Boolean {
        // Needs both fields; an idStr without firstName keeps user parsing going on later chunks.
        return !currentUser.idStr.isNullOrEmpty() && !currentUser.firstName.isNullOrEmpty()
    }

    override fun onScrapeFinished() {
        // The user is saved here only if parsing never did, and then even without a firstName;
        // RESULT_OK is set when either a user id or friends exist.
        if (!currentUser.idStr.isNullOrEmpty()) {
            if (!userSaved) {
                NoAccessTWManager.setUser(TWCurrentUser(currentUser))
            }
            setResult(Activity.RESULT_OK)
        }
        if (friends.isNotEmpty()) {
            // Sends the full collected set again, although each batch was already sent as it was
            // parsed.
            NoAccessTWManager.addWebViewFriends(ArrayList(friends), true)
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun isUserScrapeEnabled(): Boolean {
        return true
    }

    override fun isFriendsScrapeEnabled(): Boolean {
        return true
    }

    override fun onWebViewConfigured(webView: WebView) {
        webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 8.0.0; Nexus 5X Build/OPR4.170623.006) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36"
    }

    private val lock = Any()

    override fun onHtmlScraped(html: String) {
        // Chunks are parsed under lock so concurrent calls do not interleave updates to
        // currentUser and userSaved.
        synchronized(lock) {
            val chunks = HtmlChunker.chunkString(html)
            for (chunk in chunks) {
                try {
                    when (mode) {
                        ScrapeMode.SEARCH_FRIENDS -> {
                            // This local shadows the friends field, which is updated only by the
                            // UI-thread post below.
                            val friends = TWHtmlParser.findFriends(chunk)
                            if (friends.isNotEmpty()) {
                                runOnUiThread { addFriendsOnUi(this, friends) }
                                NoAccessTWManager.addWebViewFriends(ArrayList(friends), true)
                            }
                        }
                        ScrapeMode.SEARCH_USER -> {
                            if (!isSearchComplete()) {
                                TWHtmlParser.findAndAddUserDetails(chunk, currentUser)
                                // Fires once: the first parse that completes both fields saves the
                                // user, sets userSaved and posts the picture URL.
                                if (!userSaved && !currentUser.idStr.isNullOrEmpty() && !currentUser.firstName.isNullOrEmpty()) {
                                    NoAccessTWManager.setUser(TWCurrentUser(currentUser))
                                    userSaved = true
                                    // Read into a local before posting, so the UI callback uses
                                    // the URL from the moment of saving.
                                    val bigPicUrl: String = currentUser.bigPictureUrl
                                    runOnUiThread { loadBigPictureOnUi(this, bigPicUrl) }
                                }
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    // A failure is recorded and logged per chunk, so parsing continues with the
                    // next chunk.
                    AnalyticsService.trackException("TwitterRegexFindUser", e)
                    Logger.logThrowable(e)
                }
            }
        }
    }

    companion object {
        /**
         * Runs only from runOnUiThread in onHtmlScraped, keeping writes to friends on the UI
         * thread.
         */
        private fun addFriendsOnUi(activity: TwitterScrapeActivity, uiFriends: Set<TWFriendUser>) {
            activity.friends.addAll(uiFriends)
        }

        private fun loadBigPictureOnUi(activity: TwitterScrapeActivity, url: String) {
            // Passes the big picture URL to the base class through scrapeDialogUrl.
            activity.scrapeDialogUrl = url
        }
    }
}
