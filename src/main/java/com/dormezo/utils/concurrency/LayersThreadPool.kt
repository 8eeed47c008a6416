package com.dormezo.utils.concurrency

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import logging.Logger

/**
 * Runs its tasks as layers, one after another on a background thread. Listeners hear about each
 * finished layer; the tasks given while running replace the layers not yet started.
 */
class LayersThreadPool {
    fun interface IOnLayersThreadPoolListener {
        fun onLayerThreadPollFinished()
    }

    private val listeners = CopyOnWriteArrayList<IOnLayersThreadPoolListener>()
    private val pendingLayers = ArrayList<Runnable>()
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    var isRunning = false
        private set

    fun registerListener(listener: IOnLayersThreadPoolListener) {
        listeners.addIfAbsent(listener)
    }

    @Synchronized
    fun addAsyncTasks(tasks: Collection<Runnable>) {
        pendingLayers.clear()
        pendingLayers.addAll(tasks)
    }

    /** Starts the layers in the background and returns; does nothing while a run is active. */
    @Synchronized
    @Throws(InterruptedException::class)
    fun execute() {
        if (isRunning || pendingLayers.isEmpty()) return
        isRunning = true
        executor.execute(::runLayers)
    }

    private fun runLayers() {
        while (true) {
            val layer = synchronized(this) {
                if (pendingLayers.isEmpty()) {
                    isRunning = false
                    null
                } else {
                    pendingLayers.removeAt(0)
                }
            } ?: return
            try {
                layer.run()
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
            // The run counts as over before the last listener call, so a listener can start a new one.
            val hasMore = synchronized(this) {
                if (pendingLayers.isEmpty()) isRunning = false
                isRunning
            }
            listeners.forEach { it.onLayerThreadPollFinished() }
            if (!hasMore) return
        }
    }
}
