/*
 * Returns the current time from an instance method that a subclass can override.
 */
package util.reactive;

import androidx.annotation.RestrictTo;

import java.util.Date;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Clock {
    public Date now() {
        return new Date();
    }
}
