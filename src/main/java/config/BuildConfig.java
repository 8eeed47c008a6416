package config;

/** Build-time constants of the server layer (this build's own values). */
public final class BuildConfig {
    private BuildConfig() {
    }

    /** Header name that marks a gzipped body (GzipHelper). */
    public static final String SMART_CLOUD_REST_URL = "X-DormeZo-Gzip";
    public static final String SMART_CLOUD_SM_APPLICATION_ID = "android.sync.me";
    /** Base64 X.509 RSA public key that wraps each request's AES key (RequestEncryptor). */
    public static final String SMART_CLOUD_RIJNDAEL_ENCRYPTION_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwIuFzfZW4w4RAZ9nQHvBz2Z7d+2LDBG1UKD0koANvtVI1IhqH3zJE86qKTIYDk9WkIdIb6/Om0tX70hLjmutIsIsjRrwh7sM0hX0mrar9V9vyyx0AnM8/TDVpiI2tTclvLGMno6YCE/gYvlvzLX8S6RiG9Xe4LbIYpI9F+mn2gNOvfZkY/SVPzejXH0JmOGOv65VKI6JZZY6PiJ4T0vwi3X7Pbwmd+MEN51sEa1Tg4kH/lS+w0yybb3qk60uqqFr9q3wFn3mtH4XUQ0sSeS6TAbB0sSyXn6lz0Pe9ZcgvYEn/DUTWTWDr45F/H39NsnT0+bVttjREYo5c8P+u0jkCwIDAQAB";
    /** Header carrying the wrapped AES key of an encrypted request. */
    public static final String SMART_CLOUD_RIJNDAEL_ENCRYPTION_IV = "X-DormeZo-Key";
    /** Response header set to "true" when the reply is encrypted with the request's key. */
    public static final String SMART_CLOUD_ENCRYPTION_SALT = "X-DormeZo-Encrypted";
}
