/*
 * Runs a Runnable on an Android Handler after a delay, and restarts that delay on every schedule
 * call. A burst of calls therefore runs the task once, delayMillis after the last call. After the
 * task has run, or after cancel, schedule returns false and posts nothing, so each Debouncer fires
 * at most once. DebouncerFactory holds one Handler for creating several debouncers.
 */
package util.reactive;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Debouncer {

    private final Handler handler;
    private final Runnable task;
    private final int delayMillis;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static class DebouncerFactory {
        private final Handler handler;

        public DebouncerFactory(@NonNull Handler handler) {
            this.handler = handler;
        }

        public Debouncer create(@NonNull Runnable runnable, int delayMillis) {
            return new Debouncer(handler, runnable, delayMillis);
        }
    }

    private boolean enabled = true;
    private boolean fired = false;

    public Debouncer(@NonNull Handler handler, @NonNull final Runnable runnable, int delayMillis) {
        this.handler = handler;
        this.task = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Set only after the runnable returns, so if it throws, fired stays false and
                // schedule still works.
                fired = true;
            }
        };
        this.delayMillis = delayMillis;
    }

    public void cancel() {
        handler.removeCallbacks(task);
        enabled = false;
    }

    public boolean schedule() {
        if (!enabled || fired) {
            return false;
        } else {
            // Removing the pending post first is what restarts the timer: with 300 ms and calls at
            // 0 and 200 ms, the task runs at 500 ms.
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMillis);
            return true;
        }
    }
}
