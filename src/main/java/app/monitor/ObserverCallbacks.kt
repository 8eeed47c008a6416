/*
 * SingleObserver with no-op onSubscribe and onError, leaving only onSuccess.
 */
package app.monitor

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

interface ObserverCallbacks<T>:SingleObserver<T>{
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }
}
