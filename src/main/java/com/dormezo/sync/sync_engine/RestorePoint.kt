package com.dormezo.sync.sync_engine

import sync.SyncPoint
import java.io.Serializable

/** Where a sync started from a notification or screen resumes. */
class RestorePoint(val syncPoint: SyncPoint) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
