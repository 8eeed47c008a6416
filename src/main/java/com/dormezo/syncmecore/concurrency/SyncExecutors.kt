/*
 * Holds one shared main-thread Handler and two Executors built from coroutine dispatchers: IO for
 * blocking work and Default for CPU-bound work. All three are created once, when the object is
 * first used.
 */
package com.dormezo.syncmecore.concurrency

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import java.util.concurrent.Executor

/**
 * Handler and executors to use in the project
 */
object SyncExecutors {
  @JvmField
  val mainHandler = Handler(Looper.getMainLooper())

  @JvmField
  val ioExecutor: Executor = Dispatchers.IO.asExecutor()

  @JvmField
  val computeExecutor: Executor = Dispatchers.Default.asExecutor()
}
