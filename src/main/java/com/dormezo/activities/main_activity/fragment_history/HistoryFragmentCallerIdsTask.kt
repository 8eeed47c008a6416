/*
 * Loads all contact-id entities from the caller id database and, if there are any, posts their
 * handling to the fragment's handler; invoke runs this, so the class can be used as a () -> Unit
 * task.
 */
package com.dormezo.activities.main_activity.fragment_history

import com.dormezo.caller_id.UnrecognizedCallerIdsHandler
import com.dormezo.caller_id.db.CallerIdDBManager

internal class HistoryFragmentCallerIdsTask(private val fragment: HistoryFragment): () -> Unit{
    override operator fun invoke() {
        notifyIfNotEmpty()
    }

    private fun notifyIfNotEmpty() {
        val unrecognizedCallerIds = CallerIdDBManager.getAllContactIdEntities()

        if (unrecognizedCallerIds.isNotEmpty()) {
            fragment.handler.post { UnrecognizedCallerIdsHandler.INSTANCE.handle(unrecognizedCallerIds) }
        }
    }
}
