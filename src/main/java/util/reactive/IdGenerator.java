/*
 * Supplies string ids; RANDOM returns a new random UUID in its 36-character hyphenated text form
 * on each call.
 */
package util.reactive;

import androidx.annotation.RestrictTo;

import java.util.UUID;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IdGenerator {

    String nextId();

    IdGenerator RANDOM = new IdGenerator() {
        @Override
        public String nextId() {
            return UUID.randomUUID().toString();
        }
    };
}
