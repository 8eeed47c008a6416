package ads

import android.content.Context
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The step used when no ad may be shown: it has no view and fails at once, ending the waterfall.
 */
class DefaultAdWidget(context: Context) : AdWidget(context) {
    private val stateSubject = BehaviorSubject.createDefault(LoadState.Idle)
    override fun getStates(): Observable<LoadState> = stateSubject

    override fun getAdView(): View? = null

    override fun isEnabled() = false

    override fun loadAd() {
        stateSubject.onNext(LoadState.Error)
    }

    override fun pause() = Unit

    override fun resume() = Unit

    override fun destroy() = Unit
}
