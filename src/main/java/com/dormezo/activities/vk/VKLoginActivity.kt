/*
 * Drives a VK sign-in inside a WebView and passes its outcome back through an event or
 * NetworkLoginWaiter. prepareIntent puts the auth and callback URLs on the launching intent.
 * onCreateWithAllPermissionsGiven reads them, configures the WebView and loads the auth URL.
 * LoginWebViewClient hides the loading overlay after each page and checks each navigation for the
 * callback prefix, which ends the activity.
 */
package com.dormezo.activities.vk

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import app.ui.binding.WebViewLoginBinding
import com.dormezo.sn_managers.events.sn.vk.VKLoginActivityCanceledEvent
import com.dormezo.utils.NetworkLoginWaiter
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

/**
 * VK OAuth page in a WebView. On the redirect to the callback URL the "code" query parameter (null
 * when VK reports an error) goes to NetworkLoginWaiter; back announces a cancel.
 */
class VKLoginActivity : TrackableBaseActionBarActivity() {
    /**
     * Set only in onCreateWithAllPermissionsGiven, so onDestroy checks isInitialized before
     * touching it.
     */
    private lateinit var binding: WebViewLoginBinding

    override fun onBackPressed() {
        // The cancel event goes out before super.onBackPressed closes the screen.
        VKLoginActivityCanceledEvent().dispatch()
        super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        binding = WebViewLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Covers the WebView until the first onPageFinished hides it.
        binding.loadingOverlay.root.isVisible = true

        val authUrl = intent.getStringExtra(EXTRA_AUTH_URL)
        val callbackUrl = intent.getStringExtra(EXTRA_CALLBACK_URL)
        // A missing URL is reported as a cancel, the same as the back key, and nothing is loaded.
        if (authUrl == null || callbackUrl == null) {
            VKLoginActivityCanceledEvent().dispatch()
            finish()
            return
        }

        binding.webView.webView.settings.domStorageEnabled = true
        binding.webView.webView.settings.javaScriptEnabled = true
        // The client is attached before loadUrl so that even the first redirect reaches
        // shouldOverrideUrlLoading.
        binding.webView.webView.webViewClient = LoginWebViewClient(callbackUrl)
        binding.webView.webView.loadUrl(authUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::binding.isInitialized) {
            binding.webView.webView.stopLoading()
        }
    }

    private inner class LoginWebViewClient(private val callbackUrl: String) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            binding.loadingOverlay.root.isVisible = false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Prefix match: for callbackUrl followed by ?code=abc the waiter gets abc, while a
            // redirect without a code parameter hands it null.
            if (url.startsWith(callbackUrl)) {
                NetworkLoginWaiter.onResultPrepared(WAIT_FOR, Uri.parse(url).getQueryParameter("code"))
                finish()
                // Returning true keeps the WebView from loading the callback page itself.
                return true
            }
            // Any other URL is left for the WebView to load as usual.
            return false
        }
    }

    companion object {
        /** The VK login helper's waiter listens for this id. */
        private const val WAIT_FOR = 20
        private const val EXTRA_AUTH_URL = "EXTRA_AUTH_URL"
        private const val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"

        /**
         * Both extras must be set before the activity starts, or it cancels at once.
         */
        @JvmStatic
        fun prepareIntent(intent: Intent, authUrl: String, callbackUrl: String) {
            intent.putExtra(EXTRA_AUTH_URL, authUrl)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
        }
    }
}
