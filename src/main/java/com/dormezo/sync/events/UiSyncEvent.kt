package com.dormezo.sync.events

import com.dormezo.sync.events.SyncEvent

/**
 * Marks the sync events that the sync screen turns into UI handlers.
 */
interface UiSyncEvent : SyncEvent
