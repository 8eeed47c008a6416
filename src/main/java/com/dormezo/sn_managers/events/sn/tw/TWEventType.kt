package com.dormezo.sn_managers.events.sn.tw

import app.events.EventType as c_2

/**
 * TW_ACTIVITY_CANCELED_CLOSED is the only constant. It implements c_2, so it can be passed
 * wherever c_2 is expected.
 */
enum class TWEventType : c_2 {
    TW_ACTIVITY_CANCELED_CLOSED
}
