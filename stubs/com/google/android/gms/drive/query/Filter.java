// Stand-in for play-services-drive (not served here; the Drive Android API is gone).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/** One condition of a query. */
public interface Filter {
    boolean matches(Metadata metadata);
}
