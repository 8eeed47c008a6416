/*
 * Receives key-value pairs; RestClient passes one to each synchronous executor.
 */
package net.ixtemex;

public interface ValueSink {
    void set(String key, Object value);
}
