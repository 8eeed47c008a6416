package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple implementation of {@link app.resourcecore.Resource} that wraps a value
 * that does not need to be recycled.
 *
 * @param <T> The type of wrapped object.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // Unchecked cast. It reports the runtime class of the wrapped value, which may be a
        // subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        // The size is fixed at one, whatever the value holds.
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
