/*
 * Loads the report page for the intent's phone number into a WebView and switches between a
 * progress bar, the page and an error view with a retry button. prepareIntent packs the number,
 * name and source, and load builds the URL with reportUrl. The WebViewClient callbacks drive
 * showState, and loadFailed keeps a failed main-frame load from being shown as a finished page.
 */
package com.dormezo.activities.contact_full_report

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.binding.ActivityContactFullReportBinding
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import net.ixtemex.UrlResolver

/**
 * Shows the backend's full report page for one phone number, with an error view and retry.
 */
class ContactFullReportActivity : TrackableBaseActionBarActivity() {

    /** The screen that opened the report, sent along with the request. */
    enum class Source {
        AFTER_CALL_ACTIVITY
    }

    private lateinit var binding: ActivityContactFullReportBinding
    private var loadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactFullReportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is the contact name, or the number when no name was passed.
        title = intent.getStringExtra(EXTRA_CONTACT_NAME) ?: intent.getStringExtra(EXTRA_PHONE_NUMBER)

        // Tracked only on first creation, so a recreated activity does not count the visit twice.
        if (savedInstanceState == null) {
            AnalyticsService.trackFullReportEvent(AnalyticsService.FullReportEvent.CONTACT_FULL_REPORT_ACTIVITY__REACHED_ACTIVITY)
        }

        binding.webViewContainer.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                showState(loading = true, error = false)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // onPageFinished also fires after an error, so loadFailed keeps the error view up.
                if (!loadFailed) showState(loading = false, error = false)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors from subresources are ignored; only a failed main page shows the error
                // view.
                if (request.isForMainFrame) onLoadError()
            }
        }
        binding.retryButton.setOnClickListener { load() }
        load()
    }

    private fun load() {
        // Cleared on each attempt so that a retry can show its page.
        loadFailed = false
        showState(loading = true, error = false)
        // A missing phone extra is sent as an empty phone parameter.
        binding.webViewContainer.webView.loadUrl(reportUrl(
            intent.getStringExtra(EXTRA_PHONE_NUMBER).orEmpty(),
            intent.getStringExtra(EXTRA_SOURCE)
        ))
    }

    private fun onLoadError() {
        loadFailed = true
        AnalyticsService.trackFullReportEvent(AnalyticsService.FullReportEvent.CONTACT_FULL_REPORT_ACTIVITY__ERROR_LOADING_PAGE)
        showState(loading = false, error = true)
    }

    private fun showState(loading: Boolean, error: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.errorView.visibility = if (error) View.VISIBLE else View.GONE
        // The page area is made INVISIBLE rather than GONE while loading or failed, so it keeps
        // its place in the layout.
        binding.webViewContainer.visibility = if (!loading && !error) View.VISIBLE else View.INVISIBLE
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private const val EXTRA_CONTACT_NAME = "EXTRA_CONTACT_NAME"
        private const val EXTRA_SOURCE = "EXTRA_SOURCE"

        /**
         * The phone always goes in, and the source only when given; the builder encodes both, so
         * "+15550100" becomes phone=%2B15550100.
         */
        fun reportUrl(phoneNumber: String, source: String?): String =
            Uri.parse(UrlResolver.resolve("https://api.callerapp.example/api/caller_id/full_report")).buildUpon()
                .appendQueryParameter("phone", phoneNumber)
                .apply { if (source != null) appendQueryParameter("source", source) }
                .build().toString()

        /**
         * The source is stored by its enum name, such as AFTER_CALL_ACTIVITY, and load later puts
         * that name in the URL.
         */
        @JvmStatic
        fun prepareIntent(context: Context, phoneNumber: String, contactName: String?, source: Source): Intent =
            Intent(context, ContactFullReportActivity::class.java)
                .putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                .putExtra(EXTRA_CONTACT_NAME, contactName)
                .putExtra(EXTRA_SOURCE, source.name)
    }
}
