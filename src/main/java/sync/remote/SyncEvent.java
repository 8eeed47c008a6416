/*
 * Event carrying a key, an order number and the remote endpoint it concerns, delivered to
 * SyncListener.
 */
package sync.remote;

import java.util.EventObject;

public class SyncEvent extends EventObject {

    private final String key;

    private final int order;

    private final SyncRemote remote;

    public SyncEvent(Object source, String key, int order, SyncRemote remote) {
        super(source);
        this.key = key;
        this.order = order;
        this.remote = remote;
    }

}
