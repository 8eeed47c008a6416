package com.dormezo.sn_managers.events.sn.ig

import app.events.EventType

/** Instagram events. */
enum class IGEventType : EventType {
    /** The login screen was canceled or closed. */
    IG_ACTIVITY_CANCELED_CLOSED,

    /** Dispatched after scraped friends are merged into the cache. */
    FRIENDS_UPDATED
}
