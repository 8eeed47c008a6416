/*
 * Tries the ad sources listed in settings.adTypes in order, until one loads or the last one fails.
 * It creates one widget per index on first use and moves to the next index whenever a widget
 * reports an error. Each widget's load states are turned into waterfall events on a
 * BehaviorSubject, so subscribers get the latest state and isLoaded/isLoading can read it
 * synchronously. Widgets and their subscriptions live in proxies and disposables until
 * releaseProxies hands usable ones to a parent controller, if one is set, or destroys them. pause
 * and resume forward lifecycle calls to every created widget.
 */
package app.ads.waterfall

import ads.AdProxy
import ads.AdWidget
import ads.AppLovinBannerWidget
import ads.DefaultAdWidget
import ads.GoogleBannerWidget
import ads.MobitechDocumentAd
import ads.NativeAdWidget
import ads.WebAdLoader
import android.content.Context
import com.dormezo.ads_new.AdSdkInitializer.AdProvider
import com.dormezo.ads_new.BannerAdType
import com.dormezo.ads_new.DefaultAdType
import com.dormezo.ads_new.DocumentAdType
import com.dormezo.ads_new.NativeAdType
import com.dormezo.ads_new.WebAdType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class WaterfallController(private val settings: WaterfallSettings, private val context: Context) {

    /**
     * Keeps the latest event, so needsNextProxy, isLoaded and isLoading can read value, and late
     * subscribers get the current state at once.
     */
    private val stateSubject = BehaviorSubject.create<WaterfallEvent>()
    /**
     * Widgets in waterfall order; on the first pass proxies[i] is built from settings.adTypes[i],
     * which loadNext relies on when it later reuses proxies[nextProxyIndex].
     */
    private val proxies = mutableListOf<AdProxy>()
    private val disposables = CompositeDisposable()
    private var parent: WaterfallController? = null

    val stateObservable: Observable<WaterfallEvent> = stateSubject

    init {
        // With IdleState as the seed, load() sees neither Loading nor Loaded and starts the first
        // pass.
        stateSubject.onNext(IdleState)
    }

    /**
     * Takes a widget released by a child controller and announces it as loaded only when this
     * controller has nothing usable. Otherwise the widget is just kept for pause, resume and
     * release.
     */
    private fun addProxy(proxy: AdProxy) {
        if (needsNextProxy()) {
            stateSubject.onNext(LoadedState(proxy))
        }
        proxies.add(proxy)
    }

    /**
     * Because the when is used as an expression, it must cover every ad type and banner provider,
     * so adding a type or provider means adding a branch here.
     */
    private fun createProxy(index: Int): AdWidget {
        return when (val adType = settings.adTypes[index]) {
            is DefaultAdType -> DefaultAdWidget(context)
            is BannerAdType -> when (adType.provider) {
                AdProvider.Google -> GoogleBannerWidget(adType, context)
                AdProvider.AppLovin -> AppLovinBannerWidget(adType, context)
            }
            is NativeAdType -> NativeAdWidget(adType, context)
            is WebAdType -> WebAdLoader(adType, context)
            is DocumentAdType -> MobitechDocumentAd(adType, context)
        }
    }

    private fun loadNext(nextProxyIndex: Int): WaterfallController {
        // True once every ad type has a widget; then existing widgets are reloaded and no second
        // subscription is added. For example, with 3 types and 3 widgets, loadNext(0) reloads
        // proxies[0].
        val isCreated = proxies.size >= settings.adTypes.size
        val proxy = if (!isCreated && nextProxyIndex < settings.adTypes.size) {
            createProxy(nextProxyIndex).also {
                proxies.add(it)
            }
        } else {
            proxies[nextProxyIndex]
        }
        // Captured per widget, so each widget's error handler advances from its own position.
        val nextProxy = nextProxyIndex + 1
        proxy.loadAd()
        if (!isCreated) {
            proxy
                .stateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    stateSubject.onNext(LoadingState)
                }
                .subscribe { state ->
                    when (state) {
                        AdWidget.LoadState.Idle -> Unit
                        AdWidget.LoadState.Loading -> stateSubject.onNext(LoadingState)
                        AdWidget.LoadState.Loaded -> stateSubject.onNext(LoadedState(proxy))
                        AdWidget.LoadState.Clicked -> stateSubject.onNext(ClickedState)
                        AdWidget.LoadState.Error -> {
                            // With 3 ad types, an error from index 2 gives nextProxy 3, which
                            // equals the size, so EndOfAdsState is emitted instead of loading
                            // further.
                            if (nextProxy == settings.adTypes.size) {
                                stateSubject.onNext(EndOfAdsState)
                            } else {
                                loadNext(nextProxy)
                            }
                        }
                    }
                }
                .addTo(disposables)
        }
        return this
    }

    /**
     * True only when there is no usable ad: the waterfall ended, or the loaded widget has since
     * been disabled. Idle, Loading and Clicked give false.
     */
    private fun needsNextProxy(): Boolean {
        val state = stateSubject.value
        if (state is EndOfAdsState) return true
        if (state is LoadedState) {
            return !state.proxy.isEnabled
        }
        return false
    }

    fun isLoaded(): Boolean {
        return stateSubject.value is LoadedState
    }

    fun isLoading(): Boolean {
        return stateSubject.value is LoadingState
    }

    fun load(): WaterfallController {
        // Repeated calls during a pass or after a load do nothing; after EndOfAdsState or
        // ClickedState the waterfall restarts from index 0.
        if (!isLoading() && !isLoaded()) {
            loadNext(0)
        }
        return this
    }

    /**
     * Clearing proxies makes the next loadNext create fresh widgets, and clearing disposables
     * stops their states from reaching this controller. The state subject is not reset, so
     * isLoaded may still return true.
     */
    fun releaseProxies() {
        proxies.forEach {
            // A local copy lets the compiler smart-cast the mutable parent property to non-null.
            val parent = parent
            if (parent != null && it.isEnabled && it.adView != null) {
                parent.addProxy(it)
            } else {
                it.destroy()
            }
        }
        proxies.clear()
        disposables.clear()
    }

    fun pause() {
        proxies.forEach { it.pause() }
    }

    fun resume() {
        proxies.forEach { it.resume() }
    }

    fun startLoading() {
        if (needsNextProxy()) {
            // LoadingState is emitted before the pass, so isLoading is already true while index 0
            // is being created.
            stateSubject.onNext(LoadingState)
            loadNext(0)
        }
    }

    fun flushInterstitials() {
        proxies.forEach {
            // Only native widgets have their subscriptions cleared; other widget types are left as
            // they are.
            if (it is NativeAdWidget) {
                it.clearSubscriptions()
            }
        }
    }

}
