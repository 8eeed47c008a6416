// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Map;

public interface Metadata {
    DriveId getDriveId();

    String getTitle();

    String getMimeType();

    Map<CustomPropertyKey, String> getCustomProperties();
}
