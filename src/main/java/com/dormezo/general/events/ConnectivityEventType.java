package com.dormezo.general.events;

import app.events.EventType;

/**
 * Event kinds about the device's network connection.
 */
public enum ConnectivityEventType implements EventType {
    CONNECTIVITY_CHANGE
}
