package com.dormezo.general.events;

import androidx.annotation.NonNull;

import app.events.AppEvent;
import app.events.EventType;

/**
 * Dispatched when the network connection comes up or goes down.
 */
public class ConnectivityEvent extends AppEvent {
    public boolean isConnected;

    public boolean isConnected() {
        return isConnected;
    }

    @NonNull
    @Override
    public EventType getType() {
        return ConnectivityEventType.CONNECTIVITY_CHANGE;
    }
}
