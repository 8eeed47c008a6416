package com.dormezo.sn_managers.events.sn.tw

import app.events.EventType

/**
 * TW_ACTIVITY_CANCELED_CLOSED is the only constant. It implements EventType, so it can be passed
 * wherever EventType is expected.
 */
enum class TWEventType : EventType {
    TW_ACTIVITY_CANCELED_CLOSED
}
