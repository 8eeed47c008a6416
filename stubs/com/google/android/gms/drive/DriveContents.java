// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {
    DriveId getDriveId();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
