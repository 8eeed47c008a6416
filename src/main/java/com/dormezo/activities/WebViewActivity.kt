/*
 * Shows a web page inside the app: a caller stores the URL in the launch intent with putUrlExtra,
 * and on creation the activity reads it back, shows a wait dialog, enables JavaScript and DOM
 * storage, and loads the page. The dialog is closed when a page finishes loading or when the
 * activity is destroyed. Back steps through the WebView's history before leaving the screen.
 */
package com.dormezo.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dormezo.syncmecore.ui.WebViewContainer
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

import me.sync.callerid.R

/**
 * Activity is used to view web-pages inside the application.
 */
class WebViewActivity : TrackableBaseActionBarActivity() {
    private var webView: WebView? = null
    private var progressDialog: ProgressDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(R.layout.activity_web_profile)
        val urlToOpen = intent.getStringExtra(EXTRA_URL_TO_OPEN)
        // A missing or empty URL closes the activity at once, before any view or dialog is set up.
        if (urlToOpen.isNullOrEmpty()) {
            finish()
            return
        }
        window.setBackgroundDrawable(null)
        webView = findViewById<WebViewContainer>(R.id.activity_web_profile__webView).webView
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.please_wait_))
        progressDialog!!.show()
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.domStorageEnabled = true
        webView!!.webChromeClient = WebChromeClient()
        webView!!.webViewClient = object : WebViewClient() {
            // Called for each finished page load, not only the first, so later navigations dismiss
            // the same dialog again.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val progressDialog = this@WebViewActivity.progressDialog!!
                progressDialog.dismiss()
            }
        }
        webView!!.loadUrl(urlToOpen)
    }

    override fun onDestroy() {
        super.onDestroy()
        //release the progress dialog
        if (progressDialog != null) progressDialog!!.dismiss()
    }

    /**
     * Back first returns to earlier pages visited inside the WebView, and only with no history
     * left does it close the activity.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack()) webView!!.goBack() else super.onBackPressed()
    }

    companion object {
        private const val EXTRA_URL_TO_OPEN = "EXTRA_URL_TO_OPEN"

        /**
         * Puts in the *intent* the specific url we want to view.
         * @param intent
         * @param urlToOpen
         * @return The same intent.
         */
        fun putUrlExtra(intent: Intent, urlToOpen: String): Intent {
            // Uses the same key that onCreateWithAllPermissionsGiven reads, so the URL passes from
            // caller to activity through the intent.
            return intent.putExtra(EXTRA_URL_TO_OPEN, urlToOpen)
        }
    }
}
