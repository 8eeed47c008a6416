/*
 * Shows the ads of one placement in a container by subscribing to its waterfall's state stream. On
 * the main thread, an idle state starts a load, a loaded state puts the ad view into the
 * container, and a clicked state calls the click callback. Subclasses supply the waterfall and the
 * placement. When this object observes a lifecycle, pause, resume and destroy are passed on to
 * AdsManager, and destroy also drops every subscription.
 */
package com.dormezo.ads_new

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ads.waterfall.ClickedState
import app.ads.waterfall.IdleState
import app.ads.waterfall.LoadedState
import app.ads.waterfall.WaterfallController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

abstract class AdViewController(
) : DefaultLifecycleObserver {

    /**
     * Holds each subscription made by loadAd. It is cleared in onDestroy so later state emissions
     * no longer touch the container.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * When this is null, loadAd subscribes to nothing. The AdsManager calls then act on whatever
     * controller is stored for component.
     */
    protected abstract val waterfall: WaterfallController?
    abstract val component: AdPlacement

    internal fun attachAd(
        adContainer: ViewGroup,
        lifecycle: Lifecycle,
        adView: View,
        onViewAttach: ((View) -> Unit)? = null
    ) {
        // Returns without attaching when the lifecycle is below CREATED, that is INITIALIZED or
        // DESTROYED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED).not()) return
        try {
            // Any earlier ad view is removed first, so the container holds at most this one view.
            adContainer.removeAllViews()
            adContainer.addView(
                adView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also { it.gravity = Gravity.CENTER }
            )
            // The container fades in from fully transparent to opaque after the view is added.
            adContainer.alpha = 0f
            adContainer.visibility = View.VISIBLE
            adContainer.animate().alpha(1f).start()
            waterfall?.flushInterstitials()
            onViewAttach?.invoke(adView)
        } catch (ex: Exception) {
            // Failures are logged rather than thrown, so the subscriber in loadAd keeps receiving
            // later states.
            Log.e("appAds", ex.stackTraceToString())
        }


    }

    fun loadAd(
        adContainer: ViewGroup,
        lifecycle: Lifecycle,
        onAdClicked: (() -> Unit)? = null,
        onViewAttach: ((View) -> Unit)? = null
    ) {
        // Each call adds a new subscription. Earlier ones stay active until onDestroy, so two
        // calls attach each loaded ad twice.
        waterfall?.let {
            // States are handled on the main thread because attachAd changes views.
            it.stateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    when (state) {

                        is IdleState -> it.load()
                        is LoadedState -> attachAd(
                            adContainer = adContainer,
                            lifecycle = lifecycle,
                            adView = state.proxy.adView!!,
                            onViewAttach = onViewAttach
                        )
                        is ClickedState -> onAdClicked?.invoke()
                        else -> {}
                    }
                }.addTo(compositeDisposable)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Pauses this controller, or the one stored for component when waterfall is null.
        AdsManager.pauseWaterfall(component, waterfall)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        AdsManager.resumeWaterfall(component, waterfall)
    }


    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
        // Releases the controller's proxies before dropping the subscriptions that reference the
        // container.
        AdsManager.destroyWaterfall(component, waterfall)
        compositeDisposable.clear()
    }
}
