/*
 * Builds the string keys that name cached images, each prefixed by a source type. Sized variants
 * also carry the requested width and height, so the same source at different sizes gets separate
 * entries. Empty or null input gives a null key, which DiskCache treats as uncacheable. Equality
 * and hashing use only the key string, so two subclasses producing the same string are equal.
 */
package image.cache;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.StringUtils2;

import java.util.Locale;

public abstract class CacheKey {
    final String key;

    private CacheKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && TextUtils.equals(((CacheKey) o).key, key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return key;
    }

    /**
     * Carries no size; the key is "URL_" followed by the url.
     */
    public static class UrlKey extends CacheKey {
        public UrlKey(String url) {
            super(StringUtils2.isEmpty(url) ? null : String.format(Locale.US, "URL_%s", url));
        }
    }

    public static class UrlExKey extends CacheKey {
        public UrlExKey(String url, int width, int height) {
            super(StringUtils2.isEmpty(url) ? null : String.format(Locale.US, "URLEX_W%d_H%d_%s", width, height, url));
        }
    }

    public static class ContactKey extends CacheKey {
        public ContactKey(String contactId, int width, int height) {
            super(StringUtils2.isEmpty(contactId) ? null : String.format(Locale.US, "CONTACT_W%d_H%d_%s", width, height, contactId)); //Do not insert '_' between W%d_H%d!
        }

        /**
         * Pulls the contact id back out of a contact key or contact-thumbnail key by its position
         * among underscore-separated parts. The thumbnail prefix is tested first because it also
         * starts with "CONTACT_". Counting parts from zero, "CONTACT_W64_H64_42" has 42 at part 3
         * and "CONTACT_THUMB_KEY_W64_H64_x" has x at part 5. Other keys give null.
         */
        public static String parseId(String cacheKey) {
            if (StringUtils2.isEmpty(cacheKey)) {
                return null;
            }
            if (cacheKey.startsWith("CONTACT_THUMB_KEY_")) {
                return StringUtils2.getDelimitedPart(cacheKey, "_", 5);
            } else if (cacheKey.startsWith("CONTACT_")) {
                return StringUtils2.getDelimitedPart(cacheKey, "_", 3);
            }
            return null;
        }
    }

    public static class ContactThumbKey extends CacheKey {
        public ContactThumbKey(Uri uri, int width, int height) {
            super(uri == null ? null : String.format(Locale.US, "CONTACT_THUMB_KEY_W%d_H%d_%s", width, height, uri));
        }
    }

    public static class FileKey extends CacheKey {
        public FileKey(String filePath, int width, int height) {
            super(StringUtils2.isEmpty(filePath) ? null : String.format(Locale.US, "FILE_W%d_H%d_%s", width, height, filePath));
        }
    }

    public static class UriKey extends CacheKey {
        public UriKey(Uri uri, int width, int height) {
            super(uri == null ? null : String.format(Locale.US, "URI_W%d_H%d_%s", width, height, uri));
        }
    }
}
