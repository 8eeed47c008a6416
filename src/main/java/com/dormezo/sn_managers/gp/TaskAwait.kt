package com.dormezo.sn_managers.gp

import androidx.annotation.WorkerThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Blocks until the task ends; the task itself when it succeeded, null when it failed or was cancelled. */
@WorkerThread
fun <T> Task<T>.awaitForResultOrNull(): Task<T>? =
    try {
        Tasks.await(this)
        this
    } catch (e: Exception) {
        null
    }

/** Blocks until the task ends and returns its result; throws when it failed. */
@WorkerThread
fun <T> Task<T>.awaitForResult(): T = Tasks.await(this)
