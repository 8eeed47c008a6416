/*
 * Runs a token login inside a WebView. The caller supplies the login page and callback URL through
 * putLoginExtras, and the page loads behind a loading overlay. LoginWebViewClient watches each
 * navigation. When a URL starts with the callback URL, it reads an access_token value from the URL
 * fragment, passes it or null to NetworkLoginWaiter.onResultPrepared and closes the screen. A back
 * press dispatches IGLoginActivityCanceledEvent before closing.
 */
package com.dormezo.activities.ig

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import app.ui.binding.WebViewLoginBinding
import com.dormezo.sn_managers.events.sn.ig.IGLoginActivityCanceledEvent
import com.dormezo.utils.NetworkLoginWaiter
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

class IGLoginActivity : TrackableBaseActionBarActivity() {
    /**
     * Set in onCreateWithAllPermissionsGiven; onDestroy and the WebView client both read it and
     * assume it is already assigned.
     */
    private lateinit var binding: WebViewLoginBinding

    override fun onBackPressed() {
        IGLoginActivityCanceledEvent().dispatch()
        super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        binding = WebViewLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.loadingOverlay.root.isVisible = true

        val networkUrl = intent.getStringExtra(EXTRA_URL)
        val networkCallbackUrl = intent.getStringExtra(EXTRA_CALLBACK_URL)

        binding.webView.webView.settings.domStorageEnabled = true
        binding.webView.webView.settings.javaScriptEnabled = true
        binding.webView.webView.isVerticalScrollBarEnabled = true
        binding.webView.webView.webViewClient = LoginWebViewClient(networkCallbackUrl)
        // If EXTRA_URL is missing, the !! throws during creation.
        binding.webView.webView.loadUrl(networkUrl!!)
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.webView.webView.loadUrl("")
        binding.webView.webView.stopLoading()
    }

    private inner class LoginWebViewClient(private val callbackUrl: String?) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            binding.webView.webView.requestLayout()
            // The overlay shown during creation stays up until the first page finishes loading.
            binding.loadingOverlay.root.isVisible = false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            super.shouldOverrideUrlLoading(view, url)

            // A prefix match, so the callback URL with any path, query or fragment appended
            // counts. The !! needs EXTRA_CALLBACK_URL to have been supplied.
            if (url.startsWith(callbackUrl!!)) {
                // With no fragment (e.g. the user denied access), a null token is reported below.
                val urlFragment = Uri.parse(url).encodedFragment ?: ""

                // For example, "access_token=abc" splits into ["access_token", "abc"] and gives
                // token "abc". An empty fragment splits into [""], so the token stays null.
                val tokens = urlFragment.split("=", limit = 3)

                var token: String? = null
                if (tokens.size >= 2 && tokens[0] == "access_token") {
                    token = tokens[1]
                }

                NetworkLoginWaiter.onResultPrepared(40, token)

                finish()
            }

            // Returning false lets the WebView load every URL itself, including the callback; the
            // callback case also finishes the activity above.
            return false
        }
    }

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"

        @JvmStatic
        fun putLoginExtras(intent: Intent, url: String, callbackUrl: String) {
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
        }
    }
}
