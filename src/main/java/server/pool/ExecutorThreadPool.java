/*
 * Joins an inherited base with the ThreadPool contract and Serializable, adding no members.
 */
package server.pool;

import java.io.Serializable;

public class ExecutorThreadPool
        extends org.mortbay.component.a_2
        implements Serializable, ThreadPool {
}
