// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

/** An id of a file or folder; its views all point back at it. */
public final class DriveId {
    private final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public DriveResource asDriveResource() {
        return () -> this;
    }

    public DriveFolder asDriveFolder() {
        return () -> this;
    }

    public DriveFile asDriveFile() {
        return () -> this;
    }
}
