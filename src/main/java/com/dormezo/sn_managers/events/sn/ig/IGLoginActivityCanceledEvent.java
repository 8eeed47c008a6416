/*
 * Event with no payload, identified only by the IG_ACTIVITY_CANCELED_CLOSED type of IGEventType.
 */
package com.dormezo.sn_managers.events.sn.ig;

import androidx.annotation.NonNull;

import app.events.AppEvent;
import app.events.EventType;

public class IGLoginActivityCanceledEvent extends AppEvent {
    @Override
    @NonNull
    public EventType getType() {
        return IGEventType.IG_ACTIVITY_CANCELED_CLOSED;
    }
}
