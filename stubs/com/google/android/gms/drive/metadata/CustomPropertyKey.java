// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive.metadata;

import java.util.Objects;

/** A custom property name with its visibility (PUBLIC or PRIVATE). */
public final class CustomPropertyKey {
    public static final int PUBLIC = 0;
    public static final int PRIVATE = 1;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomPropertyKey)) return false;
        CustomPropertyKey other = (CustomPropertyKey) o;
        return visibility == other.visibility && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, visibility);
    }
}
