package com.dormezo.sn_managers.fb

import app.events.EventType

/** Facebook events. */
enum class FBEventType : EventType {
    /** Dispatched after scraped friends are merged into the cache. */
    FACEBOOK_FRIENDS_UPDATED
}
