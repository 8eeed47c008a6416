package com.dormezo.activities.fb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import com.dormezo.activities.base_scrape.BaseLoginScrapeActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.fb.FBHtmlParser
import com.dormezo.sn_managers.fb.entities.FBCurrentUser
import com.dormezo.sn_managers.fb.entities.FBFriendUser
import com.dormezo.sn_managers.no_access_fb.NoAccessFBManager
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import lifecycle.LifecycleEvent
import logging.log
import logging.logThrowable
import app.prefs.RemoteConfig
import app.util.dpToPx
import app.util.DeviceUtils.isTablet

class NoAccessFacebookLoginActivity : BaseLoginScrapeActivity() {

    companion object {
        /**
         * Worked out once per process from the app context: 14 scrolls on tablets, 7 otherwise.
         */
        private val scrollLimit = if (isTablet(App.getAppContext())) 14 else 7
    }

    /**
     * The set drops friends that repeat across chunks. It is changed and read only on the UI
     * thread.
     */
    private val friends = hashSetOf<FBFriendUser>()

    private var currentUser = FBCurrentUser()

    /**
     * Reading this replaces currentUser when the stored user has an id. Otherwise it tracks an
     * event and returns false.
     */
    override fun isExistingUserReady(): Boolean {
            NoAccessFBManager.INSTANCE.currentUser?.let {
                if (!it.socialNetworkId.isNullOrEmpty()) {
                    currentUser = it
                    return true
                }
            }
            AnalyticsService.trackScraperEvent(AnalyticsService.ScraperEvent.FB_USER_PRELOADED_BUT_NO_USER_ID)
            return false
        }

    override val friendsUrl: String
        get() = "https://m.facebook.com/friends/center/friends"

    override val layoutResId: Int
        @LayoutRes get() = R.layout.activity_no_access_facebook_login

    override val loginUrl: String
        get() = "https://www.facebook.com/me/friends"

    override val maxProgressSec: Int
        get() = RemoteConfig.instance.getMaxNumberOfScrapeSamplesFacebook()

    override val maxScrollCount: Int
        get() = scrollLimit

    override val socialNetworkType: SocialNetworkType
        get() = SocialNetworkType.FACEBOOK

    override val toolbarId: Int
        @IdRes get() = R.id.activity_manual_facebook_match__toolbar

    override val userPhotoUrl: String?
        get() = currentUser.bigImageUrl

    override val isAutoLoginEnabled: Boolean
        get() = true

    override fun isFriendsScrapeEnabled(): Boolean = true

    override val isScrollEnabled: Boolean
        get() = RemoteConfig.instance.isFbLoginScrollModeEnabled()

    override fun isSearchComplete(): Boolean = !currentUser.socialNetworkId.isNullOrEmpty() && !currentUser.fullName.isNullOrEmpty()

    override val scrapeIntervalMs = 1200

    override val searchUrl: String
        get() = "https://www.facebook.com/me/friends"

    private var hasUserDetails = false


    /**
     * HTML keeps streaming until the first friends have been collected.
     */
    override val isHtmlStreamed: Boolean
        @UiThread get() = friends.isEmpty()


    /**
     * An address counts as logged in only if it names friends and is not the login page.
     */
    override fun isLoggedInUrl(address: String): Boolean {
        return !address.contains("login.php") && address.contains("friends")
    }

    private val lock = Any()


    override fun isVerificationUrl(address: String): Boolean {
        return address.contains("facebook.com/checkpoint")
    }

    @WorkerThread
    override fun onHtmlScraped(html: String) {
        // The lock lets one scrape at a time touch currentUser and hasUserDetails.
        synchronized(lock) {
            for (chunk in BaseLoginScrapeActivity.HtmlChunker.chunkString(html)) {
            // A failing chunk is logged and tracked, and the remaining chunks are still parsed.
            try {
                if (mode == BaseLoginScrapeActivity.ScrapeMode.SEARCH_FRIENDS) {
                    val foundFriends = FBHtmlParser.findFriends(chunk)
                    if (foundFriends.isNotEmpty()) {
                        // This can fire once for each chunk that yields friends.
                        if (halfwayLoadSent) {
                            AnalyticsService.trackNoAccessLoginEvent(AnalyticsService.NoAccessLoginEvent.FB_LOGIN_REDIRECT_FALLBACK_HELPED, null, 0L)
                        }

                        // Friends are handed to the UI thread because the set is not shared with
                        // worker threads.
                        runOnUiThread {
                            friends.addAll(foundFriends)
                            log("friends in runnable= ${friends.size}")
                        }
                    }
                } else if (mode == BaseLoginScrapeActivity.ScrapeMode.SEARCH_USER && !isSearchComplete()) {
                    FBHtmlParser.findAndAddUserDetails(chunk, currentUser)
                    // hasUserDetails makes the user with id and name get saved only once.
                    if (!hasUserDetails && !currentUser.socialNetworkId.isNullOrEmpty() && !currentUser.fullName.isNullOrEmpty()) {
                        NoAccessFBManager.INSTANCE.setUser(currentUser)
                        hasUserDetails = true

                        currentUser.bigImageUrl?.let {
                            runOnUiThread {
                                scrapeDialogUrl = it
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                AnalyticsService.trackException("find friends facebook", e)
                logThrowable(e)
            }
            }
        }
    }


    @UiThread
    override fun onScrapeFinished() {
        // A user with an id but no name was never saved while scraping, so it is stored here.
        if (!currentUser.socialNetworkId.isNullOrEmpty() && !hasUserDetails) {
            NoAccessFBManager.INSTANCE.setUser(currentUser)
        }

        val size = friends.size

        log("friends in runnable= ${size}")

        val scrollEnabled = isScrollEnabled
        if (!friends.isEmpty()) {
            val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
            NoAccessFBManager.INSTANCE.addWebViewFriends(ArrayList(friends))

            AnalyticsService.trackNoAccessLoginEvent(
                    if (scrollEnabled)
                        AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_SCROLL_ENABLED
                    else
                        AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS,
                    isOpenFriendsDirectly().toString(), size.toLong()
            )
            // size is at least 1 in this branch, so else covers 301 and above.
            when (size) {
                in 1..50 -> AnalyticsService.trackNoAccessLoginEvent(
                        if (scrollEnabled)
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_1_TO_50_SCROLL_ENABLED
                        else
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_1_TO_50, null, size.toLong()
                )

                in 51..100 -> AnalyticsService.trackNoAccessLoginEvent(
                        if (scrollEnabled)
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_51_TO_100_SCROLL_ENABLED
                        else
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_51_TO_100, null, size.toLong()
                )

                in 101..200 -> AnalyticsService.trackNoAccessLoginEvent(
                        if (scrollEnabled)
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_101_TO_200_SCROLL_ENABLED
                        else
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_101_TO_200, null, size.toLong()
                )

                in 201..300 -> AnalyticsService.trackNoAccessLoginEvent(
                        if (scrollEnabled)
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_201_TO_300_SCROLL_ENABLED
                        else
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_201_TO_300, null, size.toLong()
                )

                else -> AnalyticsService.trackNoAccessLoginEvent(
                        if (scrollEnabled)
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_300_PLUS_SCROLL_ENABLED
                        else
                            AnalyticsService.NoAccessLoginEvent.FB_LOGIN_SUCCESS_300_PLUS, null, size.toLong()
                )

            }
        } else {
            AnalyticsService.trackNoAccessLoginEvent(
                    if (scrollEnabled)
                        AnalyticsService.NoAccessLoginEvent.FB_LOGIN_FRIENDS_NOT_FOUND_SCROLL_ENABLED
                    else
                        AnalyticsService.NoAccessLoginEvent.FB_LOGIN_FRIENDS_NOT_FOUND, isOpenFriendsDirectly().toString(), 0L
            )
        }

        // The result is RESULT_OK even when no friends were found.
        setResult(Activity.RESULT_OK)

        finish()
    }

    override fun setupViews() {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.NO_SDK_LOGIN_STARTED)
    }

    @UiThread
    override fun onWebViewAttached(webView: WebView) {
        if (RemoteConfig.instance.isFbLoginScrollModeEnabled()) {
            // A 2000dp-tall WebView lets more of the list load before scrolling.
            val layoutParams = webView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2000f).toInt())
            layoutParams.height = dpToPx(2000f).toInt()
            webView.layoutParams = layoutParams
        }
    }

    private val userAgents = mutableListOf<String>().apply {
        add("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.106 Safari/537.36 OPR/38.0.2220.41")
        add("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36")
    }

    @UiThread
    override fun onWebViewConfigured(webView: WebView) {
        webView.settings.userAgentString = userAgents.random()
    }
}
