package com.dormezo.activities.after_call.fragments

import android.annotation.SuppressLint
import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dormezo.ads_new.AdPlacement
import com.dormezo.ads_new.c_2 as AdsManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import p6.ErrorReporter
import r6.c_2 as AfterCallConfig
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader

abstract class BaseAfterCallFragment(@LayoutRes layoutResId: Int) : Fragment(layoutResId) {
    companion object {
        /**
         * The !! throws only if the class has no canonical name, for example an anonymous or local
         * class.
         */
        val TAG: String = BaseAfterCallFragment::class.java.canonicalName!!

        const val SAVED_STATE__HAS_SHOWN_AD_CONSENT_DIALOG = "SAVED_STATE__HAS_SHOWN_AD_CONSENT_DIALOG"
        const val SAVED_STATE__IS_CONTACT_BLOCKED = "SAVED_STATE__IS_CONTACT_BLOCKED"
        const val SAVED_STATE__CONTACT = "SAVED_STATE__CONTACT"
        const val SAVED_STATE__CURRENT_SMS_ID = "SAVED_STATE__CURRENT_SMS_ID"
        const val SAVED_STATE__REMIND_ME_SELECTED_ITEM_INDEX = "SAVED_STATE__REMIND_ME_SELECTED_ITEM_INDEX"
        const val SAVED_STATE__STARTED_FULL_REPORT_ACTIVITY = "SAVED_STATE__STARTED_FULL_REPORT_ACTIVITY"

        /**
         * Both ids are read once when the companion initializes, so they stay fixed for the
         * process lifetime.
         */
        val SAVE_CONTACT_LOADER_ID: Int = BaseAsyncLoader.getNewUniqueLoaderId()
        val CONTACT_IMAGE_LOADER_ID: Int = BaseAsyncLoader.getNewUniqueLoaderId()
        const val REQUEST_NOTIFICATION_PERMISSION_FOR_REMIND_ME: String = "REQUEST_NOTIFICATION_PERMISSION_FOR_REMIND_ME"
    }

    private val delayedStartDisposables = CompositeDisposable()

    override fun onDestroy() {
        delayedStartDisposables.clear()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun startAfterCallActivityWithDelay(singCallIntent: Intent, timeToWaitMillis: Long) {
        // The timer runs on the io scheduler, but completion is observed on the main thread, so
        // startActivity is called there. Errors go to both Crashlytics and the error reporter and
        // are not rethrown.
        delayedStartDisposables.add(Completable.timer(timeToWaitMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            FirebaseCrashlytics.getInstance().recordException(it)
                            ErrorReporter.report(it)
                        },
                        onComplete = { startActivity(singCallIntent) }))
    }

    /**
     * Does nothing by default. Subclasses override it to react to back presses.
     */
    open fun onBackPressed() {

    }

    fun openAfterCall(intent: Intent) {
        val bottomAdsDelegate = AdsManager.g(AdPlacement.AFTER_CALL_BOTTOM)

        // There are three outcomes. If the delegate is null, or both y() and w() are false, the
        // activity starts at once. If y() is false and w() is true, z() is called on the bottom
        // waterfall and the start waits y0() ms. If y() is true, the start waits x0() ms.
        if(bottomAdsDelegate == null || !bottomAdsDelegate.y()) {
            if(bottomAdsDelegate == null || !bottomAdsDelegate.w()) {
                startActivity(intent)
            }
            else {
                AdsManager.d(AdPlacement.AFTER_CALL_BOTTOM)?.z()
                startAfterCallActivityWithDelay(intent, AfterCallConfig.y0())
            }
        }
        else {
            startAfterCallActivityWithDelay(intent, AfterCallConfig.x0())
        }
    }
}
