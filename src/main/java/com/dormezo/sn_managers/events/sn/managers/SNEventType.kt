package com.dormezo.sn_managers.events.sn.managers

import app.events.EventType

/** Social network manager events. */
enum class SNEventType : EventType {
    /** A manager finished logging in. */
    SN_MANAGER_LOGGED_IN,

    /** A manager logged out. */
    SN_MANAGER_LOGGED_OUT
}
