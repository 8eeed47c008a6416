/*
 * Queues runnables in a singleton and hands them to a LayersThreadPool as one group. A new group
 * starts when a runnable is added while the pool is idle, or when the pool reports a finished run.
 */
package com.dormezo.utils.concurrency

import java.util.concurrent.ConcurrentLinkedQueue
import logging.Logger

object ThreadPoolScheduler :
    LayersThreadPool.IOnLayersThreadPoolListener {
    private val layersThreadPool: LayersThreadPool = LayersThreadPool()
    private val runnableQueue = ConcurrentLinkedQueue<Runnable>()

    init {
        // Without this registration the finish callback would not reach this object, so nothing
        // would resubmit the queue after a run.
        layersThreadPool.registerListener(this)
    }

    private fun executeThreadPool() {
        val runnableGroup = prepareRunnableGroupForExecution()
        if (runnableGroup.isNotEmpty()) {
            with(layersThreadPool) {
                addAsyncTasks(runnableGroup)

                try {
                    execute()
                } catch (e: InterruptedException) {
                    Logger.logThrowable(e)
                }
            }
        }
    }

    /**
     * Copies the queue into a list snapshot, and the queue itself keeps all its entries.
     */
    private fun prepareRunnableGroupForExecution() = ArrayList(runnableQueue).run {
        this
    }


    @Synchronized
    fun addRunnable(runnable: Runnable) {
        this.runnableQueue.add(runnable)

        if (layersThreadPool.isRunning) {
            return
        } else {
            executeThreadPool()
        }
    }

    @Synchronized
    override fun onLayerThreadPollFinished() {
        // Removes only the head of the queue, then submits a snapshot of whatever remains as the
        // next group.
        this.runnableQueue.poll()

        executeThreadPool()
    }
}
