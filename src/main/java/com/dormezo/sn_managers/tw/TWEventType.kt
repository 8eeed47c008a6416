/*
 * The event type carried by TWFriendsUpdatedEvent.
 */
package com.dormezo.sn_managers.tw

import app.events.EventType

enum class TWEventType : EventType {
    TWITTER_FRIENDS_UPDATED
}
