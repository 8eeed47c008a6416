package com.dormezo.sn_managers.tiktok

import app.events.EventType

/** TikTok events. */
enum class TikTokEventType : EventType {
    /** Dispatched after scraped friends are merged into the cache. */
    TIKTOK_FRIENDS_UPDATED
}
