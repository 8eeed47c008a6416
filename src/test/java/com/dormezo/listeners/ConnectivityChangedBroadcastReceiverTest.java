/*
 * Checks that the system's connectivity broadcast reaches EventBus subscribers of
 * CONNECTIVITY_CHANGE carrying the connected state. A listener records isConnected from each
 * event, the network is brought online, CONNECTIVITY_ACTION is broadcast, and the main looper is
 * idled so that delivery happens before the assertion.
 */
package com.dormezo.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.events.EventBus;
import com.dormezo.general.events.ConnectivityEvent;
import com.dormezo.general.events.ConnectivityEventType;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network comes up: the system's connectivity broadcast reaches ConnectivityEvent subscribers through the receiver the app registers at start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangedBroadcastReceiverTest {

    @Test
    public void networkComingUpReachesSubscriber() {
        List<Boolean> seen = new ArrayList<>();
        // The cast assumes this listener only receives events of the CONNECTIVITY_CHANGE type it
        // registered for.
        EventBus.register(event -> seen.add(((ConnectivityEvent) event).isConnected()), ConnectivityEventType.CONNECTIVITY_CHANGE);

        // The network goes online before the broadcast, so the state is already connected when the
        // broadcast is handled.
        host.Connectivity.online();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper; idling runs it along with any work it
        // posts.
        shadowOf(Looper.getMainLooper()).idle();

        // Expects exactly one event with true, so a duplicate delivery or a disconnected reading
        // fails.
        assertEquals(List.of(true), seen);
    }
}
