package com.dormezo.caller_id.events;

import android.support.annotation.NonNull;

import com.dormezo.caller_id.EventTypes;
import com.dormezo.syncmecore.events.EventType;
import com.dormezo.syncmecore.events.SyncEvent;

/**
 * Carries no data; listeners tell it apart only by EventTypes.COPY_TO_CLIPBOARD.
 */
public class CopyToClipboardEvent extends SyncEvent {
    @NonNull
    @Override
    public EventType getType() {
        return EventTypes.COPY_TO_CLIPBOARD;
    }
}
