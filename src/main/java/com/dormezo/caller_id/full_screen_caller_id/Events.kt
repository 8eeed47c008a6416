/*
 * Groups two internal events with no payload: one of type CLOSE_FULL_SCREEN_DURING_CALL,
 * dispatched when the overlay is removed, and one of type END_CALL.
 */
package com.dormezo.caller_id.full_screen_caller_id

import app.events.AppEvent
import app.events.EventType
import com.dormezo.caller_id.EventTypes

internal object Events {
    class OnCloseFullScreenDuringCall : AppEvent() {
        override val type: EventType
        get() = EventTypes.CLOSE_FULL_SCREEN_DURING_CALL
    }

    class OnRequestedToEndCall : AppEvent() {
        override val type: EventType
        get() = EventTypes.END_CALL
    }
}
