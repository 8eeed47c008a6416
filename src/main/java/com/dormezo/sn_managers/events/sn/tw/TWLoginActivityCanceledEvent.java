package com.dormezo.sn_managers.events.sn.tw;

import androidx.annotation.NonNull;

import com.dormezo.syncmecore.events.BaseEvent;

import t4.EventType;

/**
 * Carries no data; listeners recognise it by its event type.
 */
public class TWLoginActivityCanceledEvent extends BaseEvent {
    public TWLoginActivityCanceledEvent() {}

    @Override
    @NonNull
    public EventType getType() {
        return TWEventType.TW_ACTIVITY_CANCELED_CLOSED;
    }
}
