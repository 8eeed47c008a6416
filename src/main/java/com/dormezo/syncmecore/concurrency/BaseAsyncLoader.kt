package com.dormezo.syncmecore.concurrency

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import java.util.concurrent.atomic.AtomicInteger

/**
 * Loader that keeps its last result and delivers it again on restart instead of reloading.
 */
abstract class BaseAsyncLoader<T>(context: Context?) : AsyncTaskLoader<T>(context!!) {

    /** Last delivered result; valid only while hasResult is true. */
    @JvmField
    var result: T? = null

    @JvmField
    var hasResult = false

    override fun onStartLoading() {
        if (hasResult) {
            deliverResult(result)
        }
        if (takeContentChanged() || !hasResult) {
            forceLoad()
        }
    }

    override fun deliverResult(data: T?) {
        if (isReset) {
            return
        }
        result = data
        hasResult = true
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        result = null
        hasResult = false
    }

    companion object {
        private val nextLoaderId = AtomicInteger(1)

        /** Ids differ for every call within the process. */
        @JvmStatic
        fun getNewUniqueLoaderId(): Int = nextLoaderId.getAndIncrement()
    }
}
