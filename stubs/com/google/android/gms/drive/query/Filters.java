// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class Filters {
    private Filters() {
    }

    /** The field equals the value. */
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value != null && value.equals(field.getValue(metadata));
            }

            @Override
            public String toString() {
                return field.getName() + " = " + value;
            }
        };
    }
}
