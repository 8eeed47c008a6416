/*
 * Event of type FRIEND_INVITE that carries a single invited flag as a public field.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class FriendsInviteEvent(@JvmField val invited:Boolean) : AppEvent() {
    override val type: EventTypes
        get() = EventTypes.FRIEND_INVITE
}
