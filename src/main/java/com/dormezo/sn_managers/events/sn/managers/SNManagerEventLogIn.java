/*
 * Event of type SN_MANAGER_LOGGED_IN that carries the SMSNManager involved; setManager returns the
 * event itself so it can be chained before dispatch, and getManager returns null until it is set.
 */
package com.dormezo.sn_managers.events.sn.managers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.SMSNManager;

import app.events.AppEvent;
import app.events.EventType;

public class SNManagerEventLogIn extends AppEvent {

    private SMSNManager mManager;

    public SMSNManager getManager() {
        return mManager;
    }

    @NonNull
    @Override
    public EventType getType() {
        return SNEventType.SN_MANAGER_LOGGED_IN;
    }

    @NonNull
    public SNManagerEventLogIn setManager(SMSNManager manager) {
        mManager = manager;
        return this;
    }
}
