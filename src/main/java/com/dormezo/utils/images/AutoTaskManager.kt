package com.dormezo.utils.images

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import java.util.WeakHashMap

/**
 * Keeps at most one task per view on [executor]: a new task for a view cancels the previous one.
 * All tasks are cancelled when the fragment (or else the activity) is destroyed; with
 * [shutdownExecutorOnDestroy] the executor is shut down too.
 */
class AutoTaskManager @JvmOverloads constructor(
    activity: Activity?,
    fragment: Fragment?,
    private val executor: AsyncTaskManager,
    private val shutdownExecutorOnDestroy: Boolean = false
) {
    private val tasks = WeakHashMap<View, AsyncTaskEx<*, *, *>>()

    init {
        val owner: LifecycleOwner? = fragment ?: activity as? LifecycleOwner
        owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                cancelAll()
                executor.cancelTasks(true, shutdownExecutorOnDestroy)
            }
        })
    }

    /** Cancels the view's running task, if any, and binds [task] to it; start it with execute. */
    fun <P, G, R> addTaskAndCancelPreviousTask(view: View, task: AsyncTaskEx<P, G, R>): PendingTask<P, G, R> {
        cancelTaskOfView(view)
        tasks[view] = task
        task.addOnFinishedListener(object : AsyncTaskEx.OnFinishedListener {
            override fun onFinished() {
                task.removeOnFinishedListener(this)
                if (tasks[view] === task) {
                    tasks.remove(view)
                }
            }
        })
        return PendingTask(task)
    }

    fun cancelTaskOfView(view: View) {
        tasks.remove(view)?.cancel(true)
    }

    fun cancelAll() {
        val running = tasks.values.toList()
        tasks.clear()
        running.forEach { it.cancel(true) }
    }

    inner class PendingTask<P, G, R>(val task: AsyncTaskEx<P, G, R>) {
        /** Runs the task on the manager's executor. */
        fun execute(vararg params: P?): AsyncTaskEx<P, G, R> {
            executor.executeTask(task, *params)
            return task
        }
    }
}
