/*
 * Lets the user browse Facebook in the base class's web view to match a contact by hand, while
 * collecting the friend list from captured pages. Each captured page is parsed for friends on the
 * background executor, and if it shows a profile with an id and name while no match dialog is
 * open, that profile is offered in a match dialog. Until the preference flag is set, friends are
 * merged on the UI thread and the web view is kept very tall. Once the same friends come back
 * three times in a row, the flag is set and collecting stops. When the match is cancelled,
 * everything gathered is handed to the Facebook manager.
 */
package com.dormezo.activities.friend_chooser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.dormezo.activities.base_scrape.BaseManualMatchScrapeActivity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.fb.FBHtmlParser
import com.dormezo.sn_managers.fb.FBManager
import com.dormezo.sn_managers.fb.entities.FBFriendUser
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import app.social.FacebookPlainUserConverter
import logging.Logger
import app.sync.manager.SocialNetworkManagers
import app.prefs.AppPreferences
import app.util.KeyboardUtils
import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

class ManualFacebookMatchActivity : BaseManualMatchScrapeActivity() {

    companion object {
        /**
         * Uses the same extra keys as the LinkedIn screen's createIntent; contactName may be null.
         */
        fun createIntent(context: Context, userId: String, contactName: String?) =
                Intent(context, ManualFacebookMatchActivity::class.java).apply {
                    putExtra("extra_user_id", userId)
                    putExtra("extra_user_name", contactName)
                }
    }


    /**
     * Counts consecutive friend results that added nothing new, and is reset to 0 whenever a page
     * brings a friend not yet seen.
     */
    private var sameResultCount = 0

    /**
     * Backed by a concurrent map because processFriendsHtml adds to it on the executor thread and
     * updateFriendsOnUi adds to it on the UI thread.
     */
    private val foundFriends: MutableSet<FBFriendUser> = Collections.newSetFromMap(ConcurrentHashMap<FBFriendUser, Boolean>())
    /**
     * While true, every captured page is also parsed for friends; it is set to false once three
     * unchanged results arrive.
     */
    private var collectingFriends = true

    /**
     * Must be filled before onWebViewCreated runs, because an empty list makes Random.nextInt(0)
     * throw.
     */
    private val userAgents = ArrayList<String>()

    override fun isRetryRequired(address: String): Boolean = false

    override fun getRetryUrl() = "https://m.facebook.com/friends/center/friends"

    override fun getSearchUrl() = "https://www.facebook.com/me/friends"

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.activity_manual_facebook_match

    @IdRes
    override fun getToolbarId(): Int = R.id.activity_manual_facebook_match__toolbar


    @SuppressLint("StaticFieldLeak")
    override fun onHtmlCaptured(html: String, url: String?) {
        try {
            // Only friend parsing leaves the UI thread; the profile check below runs right away on
            // the calling thread.
            if (collectingFriends) {
                val activity = this
                executor.execute {
                    processFriendsHtml(html, activity)
                }
            }

            val fbUser = FBHtmlParser.findProfile(html)
            // The dialog is offered only for a parsed profile with an id and a non-empty name, and
            // only while no match dialog is showing.
            if (fbUser.id != null && fbUser.fullName != null && !fbUser.fullName!!.isEmpty() && isMatchDialogDismissed) {
                AnalyticsService.trackScraperEvent(AnalyticsService.ScraperEvent.FB_FOUND_PROFILE_MANUAL_MATCH)

                // Any leftover contact dialog is removed with commitNow, so it is gone before the
                // new match dialog is shown.
                val friendDialogFragment = supportFragmentManager.findFragmentByTag(MatchContactDialogFragment.fragmentTag()) as MatchContactDialogFragment?
                if (friendDialogFragment != null) {
                    supportFragmentManager.beginTransaction().remove(friendDialogFragment).commitNow()
                }

                val socialNetwork = FacebookPlainUserConverter(0L).convertFirst(fbUser)
                showMatchDialog(socialNetwork)
            }

        } catch (ex: Exception) {
            // Errors are logged and swallowed, so one bad page does not stop later captures from
            // being handled.
            Logger.logThrowable(ex)
        }

    }

    /**
     * Passes a copy of every friend collected so far, so later additions to the live set do not
     * reach the list already handed over.
     */
    override fun onMatchCancelled() {
        val fbManager = SocialNetworkManagers.instance.getManager(SocialNetworkType.FACEBOOK) as FBManager
        fbManager.addWebViewFriends(ArrayList(foundFriends))
    }

    override fun onWebViewCreated(webView: WebView) {
        // Existing params are reused when present; otherwise new full-size params are created.
        var layoutParams: ViewGroup.LayoutParams? = webView.layoutParams
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        // a very tall web view until the friends were fetched once
        if (AppPreferences.instance.isFetchedWebviewFbFriendsManualMatch) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.height = KeyboardUtils.dpToPx(this, 20000f).toInt()
        }
        webView.layoutParams = layoutParams

        // Each created web view gets one of the two agents added in
        // onCreateWithAllPermissionsGiven, picked at random.
        webView.settings.userAgentString = userAgents[Random().nextInt(userAgents.size)]
    }

    override fun onSetupComplete() {
        Toast.makeText(this, R.string.facebook_hint, Toast.LENGTH_LONG).show()
    }

    /**
     * The agents are added before super, so the list is already filled if the web view is created
     * during super.
     */
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        userAgents.add("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.106 Safari/537.36 OPR/38.0.2220.41")
        userAgents.add("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36")
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
    }

    private fun processFriendsHtml(html: String, activity: ManualFacebookMatchActivity) {
        val friendsList = FBHtmlParser.findFriends(html)
        // Before the first full fetch, results go to the UI thread so that counting and resizing
        // happen in updateFriendsOnUi; after that, non-empty results are simply added to the set.
        if (!AppPreferences.instance.isFetchedWebviewFbFriendsManualMatch) {

            activity.runOnUiThread { updateFriendsOnUi(friendsList, activity) }

        } else if (friendsList.isNotEmpty()) {
            activity.foundFriends.addAll(friendsList)
        }
    }

    /**
     * Trace: a page returns {A,B}, both already in the set, so sameResultCount goes from 0 to 1;
     * two more such pages take it to 3, which is above 2, so the flag is saved, collecting stops
     * and the web view shrinks to its parent's size. A page with any new friend adds the new ones
     * and resets the count to 0. An empty list changes nothing.
     */
    private fun updateFriendsOnUi(friendsList: Set<FBFriendUser>, activity: ManualFacebookMatchActivity) {
        if (friendsList.isNotEmpty()) {
            activity.collectingFriends = true
            // The progress dialog is shown for every non-empty result and is dismissed only when
            // collecting ends.
            activity.showProgressDialog()

            // after more than two unchanged results, stop collecting and show the page at normal size
            if (activity.foundFriends.containsAll(friendsList)) {
                activity.sameResultCount++
                if (activity.sameResultCount > 2) {
                    AppPreferences.instance.isFetchedWebviewFbFriendsManualMatch = true
                    activity.collectingFriends = false
                    activity.dismissProgressDialog()
                    val webview = activity.requireWebView()
                    var params = webview.layoutParams
                    // Fresh params are already full size; otherwise both dimensions are reset in
                    // place, and the reassignment below makes the view lay out again.
                    if (params == null) {
                        params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    } else {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    webview.layoutParams = params
                }
            } else {
                activity.foundFriends.addAll(friendsList)
                activity.sameResultCount = 0
            }
        }
    }
}
