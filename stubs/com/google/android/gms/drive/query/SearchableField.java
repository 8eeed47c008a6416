// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>() {
        @Override
        public String getName() {
            return "title";
        }

        @Override
        public String getValue(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    private SearchableField() {
    }
}
