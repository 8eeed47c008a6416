/*
 * Holds decoded bitmaps in an LRU map keyed by cache-key strings, with capacity counted in bytes.
 * Capacity is a sixth of the maximum heap, or a tenth when DeviceUtils reports performance class 2
 * or lower; with a 256 MiB heap that is about 42.7 MiB or 25.6 MiB.
 */
package image.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.util.DeviceUtils;

public class MemoryCache {

    public static final MemoryCache instance = new MemoryCache();
    private final int maxSize;
    private LruCache<String, Bitmap> cache;
    private MemoryCache() {
        int totalMemory = DeviceUtils.getPerformanceClass() <= 2 ? 10 : 6;
        maxSize = (int) Runtime.getRuntime().maxMemory() / totalMemory;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(@NonNull String key, @NonNull Bitmap value) {
                // Counts the byte size of the pixel data, matching the byte-based capacity.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap image) {
        cache.put(key, image);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void removeContact(final String contactId) {
        // Iterates over a snapshot copy, so removing entries does not disturb the loop; entries
        // match by the id that ContactKey.parseId extracts.
        for (String key : cache.snapshot().keySet()) {
            String id = CacheKey.ContactKey.parseId(key);
            if (id != null && id.equals(contactId)) {
                remove(key);
            }
        }
    }
}
