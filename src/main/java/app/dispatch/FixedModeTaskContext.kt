package app.dispatch

import app.dispatch.i

/**
 * Context whose b() always returns the mode given at construction.
 */
private class FixedModeTaskContext(private val taskMode: Int) : i {
    override fun b(): Int = taskMode

    override fun a() {
        // No cleanup needed after the task
    }

}
