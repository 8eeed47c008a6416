/*
 * Carries the new Facebook logged-in state as an app event of type
 * SyncEventType.FACEBOOK_LOGIN_CHANGED; the flag is fixed when the event is built and read back
 * through isFacebookLoggedIn.
 */
package com.dormezo.sn_managers.events.sn.fb;

import android.support.annotation.NonNull;

import com.dormezo.sync.events.SyncEventType;
import app.events.EventType;
import app.events.AppEvent;

public class FacebookLoginChangedEvent extends AppEvent {

    private final boolean mIsLoggedIn;

    public FacebookLoginChangedEvent(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
    }

    @NonNull
    @Override
    public EventType getType() {
        return SyncEventType.FACEBOOK_LOGIN_CHANGED;
    }

    public boolean isFacebookLoggedIn() {
        return mIsLoggedIn;
    }
}
