package com.dormezo.syncmecore.concurrency

import android.os.Handler
import android.os.Looper
import f9.c1_2
import f9.q1_2
import java.util.concurrent.Executor

/**
 * Handler and executors to use in the project
 */
object SyncExecutors {
  @JvmField
  val mainHandler = Handler(Looper.getMainLooper())

  @JvmField
  val ioExecutor: Executor = q1_2.a(c1_2.a())

  @JvmField
  val computeExecutor: Executor = q1_2.a(c1_2.b())
}
