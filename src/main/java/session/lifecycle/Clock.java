/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package session.lifecycle;

public class Clock {

    public long now() {
        return System.currentTimeMillis();
    }
}
