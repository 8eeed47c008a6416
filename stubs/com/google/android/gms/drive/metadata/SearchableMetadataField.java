// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

/** A metadata field a query can filter on. */
public interface SearchableMetadataField<T> {
    String getName();

    T getValue(Metadata metadata);
}
