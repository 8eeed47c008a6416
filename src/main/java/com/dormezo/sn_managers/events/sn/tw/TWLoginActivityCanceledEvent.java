/*
 * Event for a canceled or closed login activity, reported under the TW_ACTIVITY_CANCELED_CLOSED
 * type.
 */
package com.dormezo.sn_managers.events.sn.tw;

import androidx.annotation.NonNull;

import app.events.AppEvent;

import app.events.EventType;

public class TWLoginActivityCanceledEvent extends AppEvent {
    public TWLoginActivityCanceledEvent() {}

    @Override
    @NonNull
    public EventType getType() {
        return TWEventType.TW_ACTIVITY_CANCELED_CLOSED;
    }
}
