/*
 * Loads friend-count metadata for the login screen and exposes it as Loading, Success or Error
 * through liveData, where Error carries no cause. fetchMetadata sets Loading on the UI thread,
 * subscribes to BrataLorManager.getMetadata on the io scheduler and starts a 60-second main-thread
 * timer. If the timer acts first, it disposes the request and posts Error. A per-call flag shared
 * by both subscriptions lets the first outcome track analytics and makes later successes be
 * dropped. Activity results are forwarded unchanged to BrataLorManager.
 */
package app.bratalor.login

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import app.report.CrashReporter
import com.dormezo.infra.BaseViewModel
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.sn_managers.premium.BrataLorManager.Metadata
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.BrataLorEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BrataLorLoginViewModel(application: Application) : BaseViewModel(application) {

    val liveData = MutableLiveData<State>()

    /**
     * Timer of the latest fetchMetadata call, removed before a new call starts its own timer.
     */
    private var timeoutDisposable: Disposable? = null

    sealed class State {
        class Success(val metadata: Metadata?): State()
        data object Loading : State()
        data object Error : State() {
            /**
             * Gives the singleton a fixed name when it is printed.
             */
            override fun toString() = "ErrorWhileLoading"
        }
    }

    @SuppressLint("CheckResult")
    @UiThread
    fun loadIfNeeded() {
        // Only the first call loads, because any earlier state, even Error, stops it.
        if (liveData.value != null)
            return

        fetchMetadata()
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BrataLorManager.onActivityResult(requestCode = requestCode, resultCode = resultCode, data = data)
    }

    @UiThread
    fun fetchMetadata() {
        if (liveData.value == State.Loading)
            return

        timeoutDisposable?.let { removeDisposable(it) }

        // Set synchronously so the Loading guard and the timer see it immediately.
        liveData.value = State.Loading

        var hasPublishedErrorOrSuccessState = false

        val disposable = BrataLorManager.getMetadata()
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                                if(isCleared) {
                                    return@subscribe
                                }
                                // When getOrNull gives null, the count below becomes 0 and
                                // Success(null) is posted with the no-results event.
                                val metadata = result.getOrNull()
                                // Drops a result that arrives after the timer already published
                                // Error.
                                if (hasPublishedErrorOrSuccessState)
                                    return@subscribe

                               hasPublishedErrorOrSuccessState = true
                               // Clamps to zero: a count of null or -2 gives 0 and the no-results
                               // event, while 7 is tracked with value 7.
                               val numFriends = maxOf(metadata?.totalCount?.toLong() ?: 0L, 0L)
                               val hasResults = numFriends > 0

                               if (!hasResults)
                                   AnalyticsService.trackBrataLorEvent(BrataLorEvent.GOT_NO_RESULTS_FOR_PREMIUM_SYNC_CONTACTS_METADATA)
                               else
                                   AnalyticsService.trackBrataLorEvent(BrataLorEvent.GOT_PREMIUM_SYNC_CONTACTS_METADATA, value = numFriends)

                               liveData.postValue(State.Success(metadata))
                           },
                           { e->
                               e.printStackTrace()

                               if(isCleared) {
                                    return@subscribe
                                }

                               val event = BrataLorEvent.ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_METADATA
                               // Recorded on every failure that arrives before clearing, even
                               // after a timeout.
                               CrashReporter.recordError("BrataLorLoginFragmentViewModel $event", e)

                               // A later failure posts Error again but does not track the event a
                               // second time.
                               if (hasPublishedErrorOrSuccessState) {
                                    liveData.postValue(State.Error)
                                    return@subscribe
                                }

                                hasPublishedErrorOrSuccessState = true
                                AnalyticsService.trackBrataLorEvent(event)

                                liveData.postValue(State.Error)
                           })
        addDisposable(disposable)


        // Give up waiting after a minute, cancelling the pending request
        val timeoutSingle = Completable.timer(60 * 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        val timeoutDisposable = timeoutSingle.subscribe {
            // Only a fetch still waiting can time out, and the flag check below also covers a
            // result that was posted but not yet applied.
            if (liveData.value != State.Loading)
                return@subscribe

            if(isCleared) {
                return@subscribe
            }

            if (hasPublishedErrorOrSuccessState)
                return@subscribe

            AnalyticsService.trackBrataLorEvent(BrataLorEvent.TIMEOUT_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_METADATA)
            hasPublishedErrorOrSuccessState = true
            // Cancels the request so its callbacks cannot publish after the timeout.
            disposable.dispose()
            liveData.postValue(State.Error)
        }

        // The local name shadows the field, so this. is needed to store it.
        this.timeoutDisposable = timeoutDisposable
        addDisposable(timeoutDisposable)
    }
}
