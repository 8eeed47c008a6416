/*
 * Tracks whether the device has internet and dispatches a ConnectivityEvent only when that state
 * flips. register builds the receiver, which snapshots the current state, and subscribes it to
 * connectivity broadcasts; onReceive compares each broadcast with the last known state.
 */
package com.dormezo.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.dormezo.utils.PhoneUtil;

import com.dormezo.general.events.ConnectivityEvent;

public class ConnectivityChangedBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts as the state at construction, so a first broadcast that matches it dispatches
     * nothing.
     */
    private boolean connected;

    public ConnectivityChangedBroadcastReceiver(Context context) {
        connected = PhoneUtil.isInternetOn(context);
    }

    /**
     * The caller keeps the returned receiver to unregister it from the same context later.
     */
    public static ConnectivityChangedBroadcastReceiver register(@NonNull Context context) {
        ConnectivityChangedBroadcastReceiver broadcastReceiver = new ConnectivityChangedBroadcastReceiver(context);
        context.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return broadcastReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the inverted no-connectivity extra when present and queries the phone only when it
        // is absent; e.g. extra true gives false.
        boolean connected = (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY) ? !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) : PhoneUtil.isInternetOn(context));

        // Repeated broadcasts with an unchanged state are ignored.
        if(this.connected!=connected) {
            this.connected = connected;
            ConnectivityEvent event = new ConnectivityEvent();
            event.isConnected = connected;
            event.dispatch();
        }
    }
}
