package com.dormezo.birthdays.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

/**
 * String joining and comparing for the birthday screens.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Joins the non-null, non-empty values with delimiter, e.g. (' ', "Ann", null, "Lee") gives
     * "Ann Lee".
     */
    @NonNull
    public static String join(char delimiter, @Nullable Object... values) {
        return values == null ? "" : join(delimiter, Arrays.asList(values));
    }

    @NonNull
    public static String join(char delimiter, @Nullable Collection<?> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                String text = value == null ? null : value.toString();
                if (text == null || text.isEmpty()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(delimiter);
                }
                builder.append(text);
            }
        }
        return builder.toString();
    }

    /**
     * Case-insensitive order; null sorts before any string.
     */
    public static int compareStrings(@Nullable String first, @Nullable String second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareToIgnoreCase(second);
    }
}
