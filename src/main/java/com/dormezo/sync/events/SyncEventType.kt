package com.dormezo.sync.events

import app.events.EventType

/**
 * Event kinds of the contacts sync flow.
 */
enum class SyncEventType : EventType {
    SYNC_STARTED,
    SYNC_CONNECTING_STARTED,
    SYNC_NEW_MATCHES_FOUND,
    SYNC_MANUAL_MATCHING_DONE,
    SYNC_MANUAL_MATCHING_BACK_BUTTON,
    SYNC_SYNCING_FINISHED,
    SYNC_ERROR,
    FACEBOOK_LOGIN_CHANGED,
}
