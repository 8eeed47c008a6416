/*
 * A Glide cache Key with a single shared instance that adds nothing to the disk cache key. equals
 * is not overridden, but because every caller gets the same instance, all uses compare equal.
 */
package key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {

    private static final EmptySignature INSTANCE = new EmptySignature();

    @NonNull
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    private EmptySignature() {
        // Singleton.
    }

    /**
     * Adds no bytes, so using this key leaves the digest as the other keys made it.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
