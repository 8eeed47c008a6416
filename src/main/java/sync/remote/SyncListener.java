/*
 * RMI listener notified of sync events; each call may fail with RemoteException.
 */
package sync.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

public interface SyncListener extends Remote, EventListener {
    void onSyncEvent(SyncEvent se) throws RemoteException;
}
