package com.dormezo.sync.sync_engine

/**
 * A handler's answer to a blocking sync event.
 */
open class SyncResult {
    var isSuccessful: Boolean = false
}
