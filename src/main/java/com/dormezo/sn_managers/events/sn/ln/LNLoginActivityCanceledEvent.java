/*
 * Event with no payload, identified only by the LN_ACTIVITY_CANCELED_CLOSED type of LNEventType.
 */
package com.dormezo.sn_managers.events.sn.ln;

import androidx.annotation.NonNull;

import app.events.AppEvent;
import app.events.EventType;

public class LNLoginActivityCanceledEvent extends AppEvent {
    @Override
    @NonNull
    public EventType getType() {
        return LNEventType.LN_ACTIVITY_CANCELED_CLOSED;
    }
}
