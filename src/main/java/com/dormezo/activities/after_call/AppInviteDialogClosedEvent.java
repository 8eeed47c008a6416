package com.dormezo.activities.after_call;

import android.support.annotation.NonNull;

import com.dormezo.syncmecore.events.EventType;
import com.dormezo.syncmecore.events.SyncEvent;

/**
 * Event with a single type, reporting that the app invite dialog has been closed.
 */
public class AppInviteDialogClosedEvent extends SyncEvent {
	public enum AfterCallEvents implements EventType {
		APP_INVITE_DIALOG_CLOSED
	}

	@NonNull @Override public EventType getType() {
		return AfterCallEvents.APP_INVITE_DIALOG_CLOSED;
	}
}
