/*
 * Abstract Action that forwards received values to subscribed listeners; create returns the
 * list-backed ListSubject.
 */
package util.reactive;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class Subject<T> implements Action<T> {
    public static <T> Subject<T> create() {
        return new ListSubject<>();
    }

    public abstract void clear();

    public abstract void subscribe(Action<T> listener);
}
