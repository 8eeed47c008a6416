/*
 * App event that reports COPY_TO_CLIPBOARD as its type and carries no payload fields of its own.
 */
package com.dormezo.caller_id.events;

import android.support.annotation.NonNull;

import com.dormezo.caller_id.EventTypes;
import app.events.EventType;
import app.events.AppEvent;

public class CopyToClipboardEvent extends AppEvent {
    @NonNull
    @Override
    public EventType getType() {
        return EventTypes.COPY_TO_CLIPBOARD;
    }
}
