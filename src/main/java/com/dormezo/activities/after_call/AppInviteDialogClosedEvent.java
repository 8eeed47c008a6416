/*
 * Event that marks the end of the after-call app invite dialog flow; getType returns the single
 * constant of the nested enum.
 */
package com.dormezo.activities.after_call;

import android.support.annotation.NonNull;

import app.events.EventType;
import app.events.AppEvent;

public class AppInviteDialogClosedEvent extends AppEvent {
	public enum AfterCallEvents implements EventType {
		APP_INVITE_DIALOG_CLOSED
	}

	@NonNull @Override public EventType getType() {
		return AfterCallEvents.APP_INVITE_DIALOG_CLOSED;
	}
}
