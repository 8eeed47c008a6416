/*
 * Base class for handlers that each turn one sync event into an optional UI message and an action
 * on SyncActivity. getEvent casts that event to AppEvent.
 */
package com.dormezo.activities.sync.event_handlers

import app.events.AppEvent
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.sync.events.SyncEvent

abstract class UiSyncEventHandler(private val syncEvent: SyncEvent) {
    protected open fun getEvent(): AppEvent = syncEvent as AppEvent

    abstract fun getUiMessage(activity: SyncActivity): String?

    abstract fun handleEvent(syncActivity: SyncActivity)
}
