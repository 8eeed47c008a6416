/*
 * Bus event with one type, sent when a contact is blocked or unblocked; the block list view model
 * reloads on it.
 */
package com.dormezo.activities.main_activity.fragment_block

import app.events.AppEvent
import app.events.EventType

class BlockedContactEvent : AppEvent() {

    override val type: EventType
        get() = BlockedContactEventEvents.CONTACT_BLOCKED_OR_UNBLOCKED

    enum class BlockedContactEventEvents : EventType {
        CONTACT_BLOCKED_OR_UNBLOCKED
    }
}
