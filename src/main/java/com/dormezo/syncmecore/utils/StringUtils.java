/*
 * The matching helpers all end in contains and the ordering helpers in compare. The variants
 * differ only in whether they trim the query or the names first. Both lower-case with the default
 * locale, so results can change with the device language.
 */
package com.dormezo.syncmecore.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Collator;
import java.util.Locale;

/**
 * Null-safe string helpers for the list screens: joining, locale-aware comparing and
 * case-insensitive matching of names against a search query.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    @NonNull
    public static String nullToEmpty(@Nullable CharSequence text) {
        return text == null ? "" : text.toString();
    }

    @NonNull
    public static String asString(@Nullable CharSequence text) {
        return nullToEmpty(text);
    }

    /** Joins the parts that are not null or empty, with {@code delimiter} between them. */
    @NonNull
    public static String join(@Nullable String delimiter, Object... parts) {
        StringBuilder builder = new StringBuilder();
        // A null array reaches here when a caller passes null as the whole varargs argument.
        if (parts == null) {
            return "";
        }
        for (Object part : parts) {
            if (part == null) {
                continue;
            }
            String text = part.toString();
            if (text.isEmpty()) {
                continue;
            }
            // The delimiter is placed only between kept parts, e.g. join(", ", "a", null, "", "b")
            // gives "a, b"; a null delimiter just concatenates the parts.
            if (builder.length() > 0 && delimiter != null) {
                builder.append(delimiter);
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /** Case-insensitive containment; an empty query matches everything, a null text nothing else. */
    public static boolean contains(@Nullable String text, @Nullable String query) {
        if (isEmpty(query)) {
            return true;
        }
        if (isEmpty(text)) {
            return false;
        }
        Locale locale = Locale.getDefault();
        return text.toLowerCase(locale).contains(query.toLowerCase(locale));
    }

    public static boolean matches(@Nullable String text, @Nullable String query) {
        // Trimming turns a query of only spaces into an empty one that matches everything, whereas
        // matchesFilter keeps the spaces, so "  " there matches only text containing two spaces.
        return contains(text, query == null ? null : query.trim());
    }

    public static boolean matchesQuery(@Nullable String text, @Nullable String query) {
        return contains(text, query == null ? null : query.trim());
    }

    public static boolean matchesFilter(@Nullable String text, @Nullable String filter) {
        return contains(text, filter);
    }

    /** Orders by the current locale's collation; null and empty strings sort last. */
    public static int compare(@Nullable String first, @Nullable String second, boolean ignoreCase) {
        boolean firstEmpty = isEmpty(first);
        boolean secondEmpty = isEmpty(second);
        if (firstEmpty || secondEmpty) {
            // Example: compare(null, "a") returns 1, so null sorts after "a"; compare("", null)
            // returns 0.
            return firstEmpty == secondEmpty ? 0 : (firstEmpty ? 1 : -1);
        }
        Locale locale = Locale.getDefault();
        // A new collator is made on each call. Its default strength still tells case apart, so
        // ignoreCase lower-cases both strings first.
        Collator collator = Collator.getInstance(locale);
        if (ignoreCase) {
            return collator.compare(first.toLowerCase(locale), second.toLowerCase(locale));
        }
        return collator.compare(first, second);
    }

    public static int compareIgnoreCase(@Nullable String first, @Nullable String second, boolean ignoreCase) {
        return compare(first, second, ignoreCase);
    }

    public static int compareNames(@Nullable String first, @Nullable String second, boolean ignoreCase) {
        // Trimming first makes " Bob" and "Bob" compare as equal, and turns a blank name into an
        // empty one that sorts last.
        return compare(first == null ? null : first.trim(), second == null ? null : second.trim(), ignoreCase);
    }
}
