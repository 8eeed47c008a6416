/*
 * Loads the premium friend list for a login flow and exposes it as Loading, Success or Error
 * through liveData. A UI-thread call sets Loading, subscribes to BrataLorManager.getData on the io
 * scheduler and starts a 60-second main-thread timer. Whichever of the result, the failure or the
 * timer acts first publishes the outcome. A per-call flag captured by both subscriptions, together
 * with liveData's current value, decides whether analytics are tracked and whether the timer still
 * reports a timeout. The result, failure and timeout paths each call BrataLorManager.finishLogin,
 * passing true only for a successful result.
 */
package app.bratalor.login

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import app.collections.collectionSize
import app.report.CrashReporter
import com.dormezo.infra.BaseViewModel
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.sn_managers.premium.BrataLorManager.BrataLorManagerServerException
import com.dormezo.sn_managers.premium.BrataLorManager.SMPremiumFriend
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.BrataLorEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BrataLorFetchingViewModel(application: Application) : BaseViewModel(application) {

    val liveData = MutableLiveData<State>()

    /**
     * Timer subscription of the latest fetchContacts call, kept so the next call can remove it
     * before starting its own timer.
     */
    private var timeoutDisposable: Disposable? = null

    sealed class State {
        class Success(val list: List<SMPremiumFriend>?) : State()

        data object Loading : State()

        class Error(val exception: Throwable) : State()
    }

    /**
     * Ends the login as unsuccessful and tracks the error event only when nothing was published
     * yet for this fetch. It records a crash report whose message adds the errorCode for
     * BrataLorManagerServerException, and only logs a message for a null throwable. A null cause
     * is replaced by UnknownError, so the posted Error always carries an exception.
     */
    private fun reportError(e: Throwable?, hasPublishedErrorOrSuccessState: Boolean) {
        BrataLorManager.finishLogin(false)
        e?.printStackTrace()
        if (!hasPublishedErrorOrSuccessState) {
            AnalyticsService.trackBrataLorEvent(BrataLorEvent.ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA)
        }
        when (e) {
            null -> CrashReporter.logMessage("BrataLorFetchingFragmentViewModel ${BrataLorEvent.ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA}")
            is BrataLorManagerServerException -> CrashReporter.recordError(
                    "BrataLorFetchingFragmentViewModel ${BrataLorEvent.ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA} errorCode:${e.errorCode}",
                    e)
            else -> CrashReporter.recordError("BrataLorFetchingFragmentViewModel ${BrataLorEvent.ERROR_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA}", e)
        }
        liveData.postValue(State.Error(e ?: UnknownError()))
    }


    @SuppressLint("CheckResult")
    @UiThread
    fun loadIfNeeded() {
        // Any existing state, even an earlier Error, means a fetch already ran, so only the first
        // call loads and retrying goes through fetchContacts.
        if (liveData.value != null)
            return

        fetchContacts()
    }

    @UiThread
    fun fetchContacts() {
        // Keeps a second request from starting while one is in flight.
        if (liveData.value == State.Loading)
            return

        // Drops the previous call's timer so it cannot time out this new request.
        timeoutDisposable?.let { removeDisposable(it) }

        // Set synchronously on the UI thread so the Loading guard and the timer's check see it at
        // once.
        liveData.value = State.Loading

        // Local to this call and captured by both the data callbacks and the timer, so each fetch
        // has its own record of whether an outcome went out.
        var hasPublishedErrorOrSuccessState = false

        // No observeOn is applied, so these callbacks may run off the main thread, which is why
        // they use postValue.
        addDisposable(BrataLorManager.getData()
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                                if (result.isFailure) {
                                    reportError(result.exceptionOrNull(), hasPublishedErrorOrSuccessState)
                                    hasPublishedErrorOrSuccessState = true
                                    return@subscribe
                                }
                               // Runs before the isCleared check, so the login is marked
                               // successful even when only the UI update is skipped.
                               BrataLorManager.finishLogin(true)
                               if(isCleared) {
                                    return@subscribe
                                }
                               val friends = result.getOrNull()
                               val numFriends = friends.collectionSize().toLong()
                               // Example: three friends track GOT_PREMIUM_SYNC_CONTACTS_DATA with
                               // value 3, while an empty list tracks the no-results event and
                               // still posts Success.
                               val hasResults = numFriends != 0L

                               if (!hasResults)
                                   AnalyticsService.trackBrataLorEvent(BrataLorEvent.GOT_NO_RESULTS_FOR_PREMIUM_SYNC_CONTACTS_DATA)
                               else
                                   AnalyticsService.trackBrataLorEvent(BrataLorEvent.GOT_PREMIUM_SYNC_CONTACTS_DATA, value = numFriends)

                               hasPublishedErrorOrSuccessState = true

                               liveData.postValue(State.Success(friends))
                           },
                           { e->
                               if(isCleared) {
                                   // After clearing, only the login is closed, with no analytics
                                   // or state change.
                                   BrataLorManager.finishLogin(false)
                                   return@subscribe
                               }
                               reportError(e, hasPublishedErrorOrSuccessState)
                               hasPublishedErrorOrSuccessState = true
                           }))

        // Give up waiting after a minute if nothing was published yet
        val timeoutSingle = Completable.timer(60 * 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        val disposable = timeoutSingle.subscribe {
            // A posted result may not have landed yet and leave the value at Loading, so the flag
            // check below covers that case.
            if (liveData.value != State.Loading)
                return@subscribe

            // Placed before the isCleared check, so the login ends as failed even after clearing.
            BrataLorManager.finishLogin(false)

            if(isCleared) {
                return@subscribe
            }

            if (hasPublishedErrorOrSuccessState)
                return@subscribe

            hasPublishedErrorOrSuccessState = true
            AnalyticsService.trackBrataLorEvent(BrataLorEvent.TIMEOUT_WHEN_GETTING_PREMIUM_SYNC_CONTACTS_DATA)

            // setValue works here because the timer emits on the main thread.
            liveData.value = State.Error(TimeoutException("UI waited too long for result"))
        }

        timeoutDisposable = disposable
        addDisposable(disposable)
    }
}
