/*
 * Single-method callback taking a value of type T; Subject implements it.
 */
package util.reactive;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Action<T> {
    void onAction(T value);
}
