/*
 * List-backed Subject whose onAction passes each value to every subscribed listener. subscribe,
 * clear and dispatch all lock the same list, so they run one at a time across threads.
 */
package util.reactive;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ListSubject<T> extends Subject<T> {
    private final List<Action<T>> listeners = new ArrayList<>();

    @Override
    public void subscribe(Action<T> listener) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener subscribed twice is called twice per value.
            listeners.add(listener);
        }
    }

    @Override
    public void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public void onAction(T value) {
        // Listeners run in subscription order on the calling thread while the lock is held, so
        // subscribe or clear from other threads waits until dispatch ends.
        synchronized (listeners) {
            for (Action<T> listener : listeners) {
                listener.onAction(value);
            }
        }
    }
}
