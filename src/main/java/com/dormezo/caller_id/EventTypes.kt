/*
 * Event identifiers for the app's EventType system, covering blocked calls, contact saves,
 * invites, premium and during-call actions.
 */
package com.dormezo.caller_id

import app.events.EventType

enum class EventTypes : EventType {
    CALL_BLOCKED,
    CONTACT_SAVED_AFTER_CALL_EVENT,
    SMS,
    NAME_UPDATED,
    CALLER_ID_MODE_CHANGED,
    CALL,
    FRIEND_INVITE,
    INVITE_FRIENDS_ACTIVITY_CLOSED,
    PREMIUM,
    RECENT_SEARCH_UPDATED,
    CLOSE_FULL_SCREEN_DURING_CALL,
    END_CALL,
    CALL_ENDED,
    COPY_TO_CLIPBOARD
}
