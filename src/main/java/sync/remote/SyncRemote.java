/*
 * Remote marker interface with no methods, typing a sync event's endpoint.
 */
package sync.remote;

import java.rmi.Remote;

public interface SyncRemote extends Remote {
}
