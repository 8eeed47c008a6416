package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A Transformation that returns the resource it receives as is.
 *
 * @param <T> The type of the {@link app.resourcecore.Resource} that is transformed.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every T. The class holds no state, so the unchecked cast in
     * getInstance cannot mismatch.
     */
    private static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    private IdentityTransformation() {
    }

    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth,
                                 int outHeight) {
        // Returns the same resource object and ignores the requested width and height.
        return resource;
    }

    /**
     * Writes nothing to the digest, so applying this transformation leaves the cache key
     * unchanged.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // no-op
    }
}
