// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
