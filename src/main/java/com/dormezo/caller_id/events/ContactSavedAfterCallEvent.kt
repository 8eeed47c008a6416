package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

/**
 * event for a contact that was saved after a call
 */
class ContactSavedAfterCallEvent: AppEvent() {
    /**
     * Carries no contact data; listeners receive only the event type.
     */
    override val type: EventTypes
        get() = EventTypes.CONTACT_SAVED_AFTER_CALL_EVENT
}
