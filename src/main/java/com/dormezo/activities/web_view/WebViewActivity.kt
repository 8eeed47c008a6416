/*
 * Shows a URL passed in an intent extra inside a `WebView`, with a progress dialog that closes
 * when a page finishes loading. Callers build the intent with `putUrlExtra`.
 * `onCreateWithAllPermissionsGiven` reads the extra and finishes if it is missing or empty;
 * otherwise it enables JavaScript and DOM storage and loads the URL. Back steps through the page
 * history before leaving.
 */
package com.dormezo.activities.web_view

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.UiThread
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.WebViewContainer
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

class WebViewActivity : TrackableBaseActionBarActivity() {

    private var webView: WebView? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Leaves the activity only when the `WebView` has no earlier page to return to.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack())
            webView!!.goBack()
        else
            super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        setContentView(R.layout.activity_web_profile)

        val urlToOpen = intent.getStringExtra(EXTRA_URL_TO_OPEN)

        // A null or empty URL closes the activity before any view or dialog is set up.
        if (urlToOpen == null || urlToOpen.isEmpty()) {
            finish()
            return
        }

        window.setBackgroundDrawable(null)

        webView = (findViewById<View>(R.id.activity_web_profile__webView) as WebViewContainer).webView
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.please_wait_))
        progressDialog!!.show()

        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.domStorageEnabled = true

        webView!!.webChromeClient = WebChromeClient()

        webView!!.webViewClient = object : WebViewClient() {

            // Dismisses the dialog that was shown before `loadUrl`, each time a page finishes.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressDialog!!.dismiss()
            }
        }
        webView!!.loadUrl(urlToOpen)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    companion object {
        private const val EXTRA_URL_TO_OPEN = "EXTRA_URL_TO_OPEN"

        /**
         * Stores the URL under the key the activity reads and returns the same intent for
         * chaining.
         */
        fun putUrlExtra(intent: Intent, url: String): Intent {
            intent.putExtra(EXTRA_URL_TO_OPEN, url)
            return intent
        }
    }
}
