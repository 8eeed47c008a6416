/*
 * Shows an ad by loading a small inline HTML page with an external script into a WebView and
 * turning the WebView's callbacks into the load-state stream. loadAd first tears down any previous
 * WebView, inflates a new one, enables JavaScript and DOM storage, starts the page load against a
 * fixed base URL and then installs a client that emits Loaded or Error. adView holds the current
 * WebView from the end of loadAd until destroy clears it.
 */
package ads

import android.content.Context
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dormezo.ads_new.WebAdType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.getInflater
import com.dormezo.utils.inflate
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class WebAdLoader(private val adType: WebAdType, context: Context) : AdWidget(context) {
    private var adView: View? = null

    //region state stream
    private var stateSubject = BehaviorSubject.create<LoadState>().apply {
        // Seeding Idle means a new subscriber gets a state at once, because a BehaviorSubject
        // replays its latest value.
        onNext(LoadState.Idle)
    }
    private var stateObservable: Observable<LoadState> = stateSubject
    override fun getStates() = stateObservable
    //endregion

    override fun pause() {

    }

    override fun resume() {

    }

    override fun destroy() {
        (adView as? WebView)?.destroy()
        adView = null
    }

    override fun getAdView() = adView

    private val enabled = true
    override fun isEnabled() = enabled

    override fun loadAd() {
        // Tearing down first means repeated loadAd calls keep at most one WebView in adView.
        destroy()
        val mobitechWebView = getInflater(context).inflate(R.layout.mobitech_js_ad) as WebView
        val settings = mobitechWebView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A wide viewport with overview mode lets the page's viewport meta tag set the layout
        // width and fits the page to the view.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // The base URL gives the inline HTML a real origin, so the script and its own requests
        // resolve against that origin.
        mobitechWebView.loadDataWithBaseURL(
            "https://search-api.co",
            """<html><head><meta name="viewport" content="width=device-width"></head><body style="margin:0"><div class="container-to-adjust" id="video_player_placeholder_id"></div><script src="https://search-api.co/js/displaytag_master.min.js" publisher_key="YOUR_PUBLISHER_KEY" sub_id="callsAI"></script></body></html>""",
            "text/html",
            "UTF-8",
            null
        )
        stateSubject.onNext(LoadState.Loading)
        mobitechWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished also runs after a failed load, so Loaded is not emitted after Error.
                if (stateSubject.value != LoadState.Error) {
                    stateSubject.onNext(LoadState.Loaded)
                }
            }

            // On newer API levels this callback also fires for failed sub-resources, so any failed
            // request marks the whole ad as Error.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                stateSubject.onNext(LoadState.Error)
            }

            // An HTTP error status for any resource of the page also counts as Error.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                stateSubject.onNext(LoadState.Error)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The default implementation cancels the request, so the page does not load over a
                // certificate that fails validation.
                super.onReceivedSslError(view, handler, error)
                stateSubject.onNext(LoadState.Error)
            }
        }
        adView = mobitechWebView
    }
}
