/*
 * Event with no payload whose type getter returns EventTypes.RECENT_SEARCH_UPDATED.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class RecentSearchesUpdatedEvent :AppEvent() {
    override val type: EventTypes
        get() = EventTypes.RECENT_SEARCH_UPDATED
}
