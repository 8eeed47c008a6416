/*
 * Event with no payload, identified only by the VK_ACTIVITY_CANCELED_CLOSED type of VKEventType.
 */
package com.dormezo.sn_managers.events.sn.vk;

import androidx.annotation.NonNull;

import app.events.AppEvent;
import app.events.EventType;

public class VKLoginActivityCanceledEvent extends AppEvent {
    @Override
    @NonNull
    public EventType getType() {
        return VKEventType.VK_ACTIVITY_CANCELED_CLOSED;
    }
}
