package com.dormezo.syncmecore.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Shared executors for view models and helpers.
 */
object AppExecutors {
    /** Runs tasks one at a time, in submission order. */
    @JvmField
    val singleThreadedExecutor: Executor = Executors.newSingleThreadExecutor()
}
