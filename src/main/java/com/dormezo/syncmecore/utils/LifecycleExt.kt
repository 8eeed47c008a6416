package com.dormezo.syncmecore.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the block on every resume of this lifecycle, at once if it is already resumed.
 */
fun Lifecycle.runWhenResumed(runnable: () -> Unit) {
    addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            runnable()
        }
    })
}
