/*
 * Drives a WebView through a search page and keeps capturing the page's full HTML so subclasses
 * can find a contact to match. After setup loads the search URL, each finished page either loads
 * the retry URL or runs a script that logs "MAGIC" plus the page's outerHTML to the console. The
 * chrome client strips that prefix and hands the HTML to onHtmlCaptured. A one-second timer
 * repeats the dump while the page is showing. The timer is cancelled when the match dialog opens
 * or the activity pauses, and restarts on resume. Subclasses call showMatchDialog with a candidate
 * and finishWithResult with the chosen network; closing the dialog without a result reloads the
 * search.
 */
package com.dormezo.activities.base_scrape

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import app.util.StatusBarUtils
import com.dormezo.activities.friend_chooser.MatchContactDialogFragment
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.syncmecore.ui.WebViewContainer
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger

abstract class BaseManualMatchScrapeActivity : TrackableBaseActionBarActivity() {
    /**
     * One worker thread for subclasses. onDestroy stops it with shutdownNow, so any task submitted
     * after that is rejected.
     */
    protected val executor: ExecutorService = Executors.newFixedThreadPool(1)
    private var webView:WebView? = null
    private var progressDialog:ProgressDialog? = null
    private var pollTimer:Timer? = null
    /**
     * Set only when onPause cancels a running timer, so onResume restarts polling in that case and
     * not after the match dialog cancelled it.
     */
    private var pollCancelledByPause = false
    /**
     * Once true, console dumps are ignored, the dialog's dismiss listener skips reloading, and
     * onResume does not restart polling.
     */
    private var resultDelivered = false
    private var userId:String? = null
    private val matchDialog = MatchContactDialogFragment()

    protected fun dismissProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) progressDialog!!.dismiss()
        }
    }

    /**
     * True only while the fragment is neither attached nor visible.
     */
    protected val isMatchDialogDismissed get() = !matchDialog.isAdded && !matchDialog.isVisible

    fun finishWithResult(chosenSocialNetwork:SocialNetwork) {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SPECIAL_MANUAL_MATCH_DONE)
        // Set before the dialog is dismissed below, so its dismiss listener sees the result and
        // does not reload the search page.
        resultDelivered = true
        val intent = Intent()
        intent.putExtra("EXTRA_RESULT_CHOSEN_NETWORK_ENTITY", chosenSocialNetwork)
        setResult(Activity.RESULT_OK, intent)
        dismissProgressDialog()
        if (matchDialog.isVisible) matchDialog.dismiss()
        finish()
    }

    protected open fun onWebViewCreated(webView:WebView) {}
    protected open fun onSetupComplete() {}
    /**
     * By default a retry simply reloads the search page.
     */
    protected open fun getRetryUrl():String = getSearchUrl()

    @LayoutRes protected abstract fun getLayoutId():Int
    @IdRes protected abstract fun getToolbarId():Int
    protected abstract fun onHtmlCaptured(html:String, url:String?)

    protected abstract fun onMatchCancelled()
    protected abstract fun isRetryRequired(url:String):Boolean
    protected abstract fun getSearchUrl():String

    protected fun showMatchDialog(socialNetwork:SocialNetwork) {
        // Polling stops while the dialog is open. Because pollTimer is left null, the next
        // finished page starts a fresh timer.
        pollTimer?.let {
            it.cancel()
            pollTimer = null
        }

        matchDialog.setContact(socialNetwork.fullName, socialNetwork)
        matchDialog.show(this, MatchContactDialogFragment.dialogTag())
        matchDialog.setDialogListener(object: DialogListener() {
            override fun onDismiss(dialog: DialogInterface?) {
                super.onDismiss(dialog)
                // If the user closed the dialog without choosing, history is cleared and the
                // search is reloaded behind the progress dialog. Polling resumes when that page
                // finishes.
                if (!resultDelivered) {
                    webView!!.clearHistory()
                    showProgressDialog()
                    webView!!.loadUrl(getSearchUrl())
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super finishes the activity first, then the subclass is told the match was cancelled.
        onMatchCancelled()
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    override protected fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        setContentView(getLayoutId())

        val toolbar = findViewById<Toolbar>(getToolbarId())
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // The view at R.id.web_view must be a WebViewContainer, or this cast throws.
        val webView = (findViewById<android.view.View>(R.id.web_view) as WebViewContainer).webView
        this.webView = webView
        onWebViewCreated(webView!!)

        val userName = intent.getStringExtra("extra_user_name")
        userId = intent.getStringExtra("extra_user_id")

        findViewById<TextView>(R.id.title_textview).text = getString(R.string.activity_manual_facebook_match__title_format, userName)

        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.isVerticalScrollBarEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Timer dumps still queued after a result are dropped here.
                if (resultDelivered) return false

                return if (consoleMessage.message().startsWith("MAGIC")) {
                    try {
                        // "MAGIC" is five characters, so substring(5) leaves only the HTML.
                        // Returning true marks the message as handled.
                        val html = consoleMessage.message().substring(5)
                        onHtmlCaptured(html, this@BaseManualMatchScrapeActivity.webView!!.url)
                        true
                    } catch (e: Exception) {
                        Logger.logThrowable(e)
                        false
                    }
                } else
                    false
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    super.onPageFinished(view, url)
                    // While the subclass reports a retry is needed, the retry URL is loaded, the
                    // progress dialog stays up and no dump or timer starts.
                    if (isRetryRequired(url)) {
                        webView.loadUrl(getRetryUrl())
                    } else {
                        dismissProgressDialog()

                        // Only one poll timer runs at a time. It is cancelled when the match
                        // dialog opens and in onPause; onResume restarts one cancelled by onPause,
                        // and otherwise the next finished page starts a new one.
                        if (pollTimer == null) startPollTimer()

                        // Dumps the finished page at once. A timer started just above also fires
                        // with zero delay, so a new page can be captured twice.
                        webView.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].outerHTML);")
                    }
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }
            }
        }

        // Must be created here, because showProgressDialog only re-shows when this field is
        // already non-null.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait_))

        // Passing true also removes the disk cache, so the search starts from a fresh load.
        webView.clearCache(true)
        webView.loadUrl(getSearchUrl())

        onSetupComplete()
    }

    override protected fun onDestroy() {
        super.onDestroy()
        if(!executor.isShutdown)
            executor.shutdownNow()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The up arrow behaves like back, so it also cancels the match.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    protected fun showProgressDialog() {
        progressDialog?.let {
            if (!it.isShowing)
                // Replaces a hidden dialog with a new one; if none was ever created, nothing is
                // shown.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait_))
        }
    }

    override protected fun onPause() {
        super.onPause()
        pollTimer?.let {
            it.cancel()
            pollTimer = null
            // The flag is set only if a timer was actually running.
            pollCancelledByPause = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (pollCancelledByPause) {
            pollCancelledByPause = false
            // No restart once a result has been delivered.
            if (pollTimer == null && !resultDelivered) startPollTimer()
        }
    }

    private fun startPollTimer() {
        pollTimer = Timer()
        // periodically dump the page HTML to the console so it can be captured
        pollTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    this@BaseManualMatchScrapeActivity.webView!!.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].outerHTML);")
                }
            }
        }, 0, 1000)
    }

    /**
     * Throws until onCreateWithAllPermissionsGiven has assigned the WebView.
     */
    protected fun requireWebView() = webView!!

    companion object
}
