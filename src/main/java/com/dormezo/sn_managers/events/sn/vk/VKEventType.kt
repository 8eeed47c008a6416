package com.dormezo.sn_managers.events.sn.vk

import app.events.EventType

/** VK events. */
enum class VKEventType : EventType {
    /** The login screen was canceled or closed. */
    VK_ACTIVITY_CANCELED_CLOSED
}
