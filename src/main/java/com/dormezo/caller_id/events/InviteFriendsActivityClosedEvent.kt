/*
 * Event with no payload whose type getter returns INVITE_FRIENDS_ACTIVITY_CLOSED.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class InviteFriendsActivityClosedEvent : AppEvent() {
    override val type: EventTypes
        get() = EventTypes.INVITE_FRIENDS_ACTIVITY_CLOSED
}
