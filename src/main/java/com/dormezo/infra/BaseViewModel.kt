/*
 * Base for view models that own Rx subscriptions: subclasses register disposables, and when the
 * view model is cleared it sets isCleared, disposes every registered subscription and then runs
 * the registered listeners in list order.
 */
package com.dormezo.infra

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    @SuppressLint("StaticFieldLeak")
    val applicationContext: Context = application.applicationContext
    private val compositeDisposable = CompositeDisposable()
    val handler = Handler(Looper.getMainLooper())
    val onClearedListeners = ArrayList<Runnable>()
    @Volatile
    var isCleared: Boolean = false

    @UiThread
    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    @UiThread
    fun removeDisposable(disposable: Disposable) {
        compositeDisposable.remove(disposable)
    }

    @UiThread
    override fun onCleared() {
        isCleared = true
        // clear() disposes the current members but leaves the container usable, so a disposable
        // added afterwards is held rather than disposed at once.
        compositeDisposable.clear()
        onClearedListeners.forEach { it.run() }
    }
}
