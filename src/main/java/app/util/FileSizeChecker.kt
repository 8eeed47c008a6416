/*
 * Sorts a set of URLs by the content size that NetworkUtils reports, fetching them in parallel on
 * a small thread pool. fetchAll first fills the results from a process-wide LRU cache of 2000
 * entries. It then runs fetchUrl for each URL that is still missing, and every worker writes into
 * two shared concurrent maps, one for results and one for exceptions. Only size results are
 * cached, so HTTP codes and errors are fetched again on the next call.
 */
package app.util

import android.util.LruCache
import androidx.annotation.WorkerThread
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object FileSizeChecker {
    private val memoryCache = LruCache<String, FetchResult>(2000)

    private fun fetchUrl(
        url: String,
        result: ConcurrentHashMap<String, FetchResult>,
        urlToExceptionMap: ConcurrentHashMap<String, Exception>
    ) {
        val fetchResult = NetworkUtils.fetchContentSize(url, 2000L, 5000)

        when (fetchResult) {
            is NetworkUtils.FetchResult.SuccessResult -> {
                // Sizes of 2000 or more become Success, and smaller ones become Skipped. For
                // example, 1500 gives Skipped(1500), while 2000 gives Success.
                val cachedResult = fetchResult.size.takeIf { it >= 2000L }
                    ?.let { FetchResult.Success }
                    ?: FetchResult.Skipped(fetchResult.size)
                result[url] = cachedResult
                memoryCache.put(url, cachedResult)
            }
            is NetworkUtils.FetchResult.ErrorResult -> {
                // An interrupted worker returns at once without recording the error, so that URL
                // ends up in neither map.
                if (Thread.currentThread().takeIf { it.isInterrupted }?.let { return } != null) return
                urlToExceptionMap[url] = fetchResult.exception
            }
            is NetworkUtils.FetchResult.CodeResult -> {
                result[url] = FetchResult.HttpError(fetchResult.code)
            }
        }
    }

    @WorkerThread
    fun fetchAll(urls: Set<String>, getFromCacheIfPossible: Boolean = true): FetchResults {
        val result = ConcurrentHashMap<String, FetchResult>(urls.size)
        val urlToExceptionMap = ConcurrentHashMap<String, Exception>()

        // Speed up by using from the cache if possible.
        if (getFromCacheIfPossible) {
            urls.forEach { url ->
                memoryCache[url]?.let { result[url] = it }
            }

            // When every URL was served from the cache, no network work is done and the exception
            // map is empty.
            if (result.size == urls.size) {
                return FetchResults(result, emptyMap())
            }
        }

        // One thread per uncached URL, capped at 20. For example, 50 URLs with 45 cached give 5
        // threads. With 0 or 1 URLs left, no pool is created and the fetch runs on the calling
        // thread.
        val threads = (urls.size - result.size).coerceAtMost(20)
        val executor = when (threads) {
            0, 1 -> null
            else -> Executors.newFixedThreadPool(threads)
        }

        urls.forEach { url ->
            if (!result.containsKey(url)) {
                val doFetchOperation = Runnable { fetchUrl(url, result, urlToExceptionMap) }
                // Without an executor the fetch runs synchronously here.
                executor?.execute(doFetchOperation) ?: doFetchOperation.run()
            }
        }

        // shutdown lets the queued fetches finish, and awaitTermination then blocks until all of
        // them are done, which is why this method must run off the main thread.
        executor?.shutdown()
        executor?.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)

        return FetchResults(result, urlToExceptionMap)
    }

    class FetchResults(val result: Map<String, FetchResult>, val urlToExceptionMap: Map<String, Exception>)

    sealed class FetchResult {
        class HttpError(private val responseCode: Int) : FetchResult()
        data object Success : FetchResult()
        class Skipped(private val fileSize: Long) : FetchResult()
    }
}
