package com.dormezo.sn_managers.events.sn.ln

import app.events.EventType

/** LinkedIn events. */
enum class LNEventType : EventType {
    /** The login screen was canceled or closed. */
    LN_ACTIVITY_CANCELED_CLOSED,

    /** Dispatched after scraped friends are merged into the cache. */
    LINKEDIN_FRIENDS_UPDATED
}
