/*
 * Runs work on the main thread through SyncExecutors.mainHandler and blocks the caller on a
 * one-count latch until the posted block finishes. The main-thread check in the private variant
 * and getResultOnMainThread runs the work directly instead.
 */
package app.util

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.dormezo.syncmecore.concurrency.SyncExecutors
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

@WorkerThread
fun runOnMainThreadBlocking(runnable: Runnable) {
    val latch = CountDownLatch(1)
    SyncExecutors.mainHandler.post {
        runnable.run()
        latch.countDown()
    }

    latch.await()
}

@AnyThread
private fun runOnMainThreadAndWait(runnable: Runnable) {
    if (isMainThread) {
        runnable.run()
        return
    }

    val latch = CountDownLatch(1)
    SyncExecutors.mainHandler.post {
        runnable.run()
        latch.countDown()
    }

    latch.await()
}

@Throws(InterruptedException::class)
fun <T: Any> getResultOnMainThread(callback: ResultProvider<T>): T {
    if (isMainThread) {
        return callback.result
    }

    val latch = CountDownLatch(1)
    val resultRef = AtomicReference<T>()
    SyncExecutors.mainHandler.post {
        // The result is set before countDown, so the waiting thread sees it once await returns.
        resultRef.set(callback.result)
        latch.countDown()
    }

    latch.await()
    return resultRef.get()
}
