package com.dormezo.syncmecore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager look-ups.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /** Names of the installed packages this app can see. */
    public static List<String> getInstalledPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
