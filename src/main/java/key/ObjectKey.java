/*
 * A Glide cache Key that wraps any non-null object. The disk cache key comes from the object's
 * toString bytes, while equals and hashCode delegate to the object itself.
 */
package key;

import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(@NonNull Object object) {
        // Rejects null at construction, so the later calls on object cannot hit a null.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Feeds the toString text, encoded with Key's CHARSET, into the digest; objects with equal
        // toString give equal disk keys.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            // Two keys are equal only when their wrapped objects are equal, which keeps this
            // consistent with hashCode below.
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
