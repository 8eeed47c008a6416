// Stand-in for play-services-drive (not served here; the Drive Android API is gone): files are kept in memory.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient();
    }
}
