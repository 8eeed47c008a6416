/*
 * Carries an incoming SMS's sender phone and text in final fields, and reports its type as
 * AppEventType.SMS_RECEIVED; neither field is checked for null.
 */
package com.dormezo.general.events;

import androidx.annotation.NonNull;

import app.event.AppEventType;
import app.events.AppEvent;
import app.events.EventType;

/**
 * Dispatched when an SMS arrives, with its sender and text.
 */
public class SmsMessageEvent extends AppEvent {
    public final String phone;
    public final String message;

    public SmsMessageEvent(String phone, String message) {
        this.phone = phone;
        this.message = message;
    }

    @NonNull
    @Override
    public EventType getType() {
        return AppEventType.SMS_RECEIVED;
    }
}
