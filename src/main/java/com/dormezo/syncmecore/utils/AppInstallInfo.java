package com.dormezo.syncmecore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app's installation on the device.
 */
public final class AppInstallInfo {
    private AppInstallInfo() {
    }

    /** Time of the first install of this app, in epoch millis. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
