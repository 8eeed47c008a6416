/*
 * Minimal contract for a pool that takes Runnable jobs through dispatch and reports idleness.
 */
package server.pool;

public interface ThreadPool {
    boolean dispatch(Runnable job);

    boolean isIdle();
}
