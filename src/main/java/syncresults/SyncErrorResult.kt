package syncresults

import com.dormezo.sync.sync_engine.SyncResult

/**
 * The answer to a sync error: whether the sync should be tried again.
 */
class SyncErrorResult : SyncResult() {
    private var retry: Boolean = false

    fun setShouldRetry(shouldRetry: Boolean) {
        retry = shouldRetry
    }

    fun shouldRetry(): Boolean = retry
}
