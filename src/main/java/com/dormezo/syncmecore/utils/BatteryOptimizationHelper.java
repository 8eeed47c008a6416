/*
 * Maps each PowerManager query onto a small enum. Every method has a fallback for when the state
 * can't be read: doze and the whitelist report NOT_SUPPORTED below API 23 or without a
 * PowerManager, and power save reports UNKNOWN without one. createWhiteListIntent builds one of
 * two settings intents. It returns the intent only when some activity can open it, so callers can
 * check for null before starting it.
 */
package com.dormezo.syncmecore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.Nullable;

/**
 * Reads the device's doze, battery saver and battery-optimization whitelist states.
 */
public final class BatteryOptimizationHelper {
    private BatteryOptimizationHelper() {
    }

    public enum DozeState {
        NOT_SUPPORTED,
        DOZE_TURNED_OFF,
        DOZE_TURNED_ON_IDLE
    }

    public enum PowerSaveState {
        UNKNOWN,
        OFF,
        ON
    }

    public enum WhiteListState {
        NOT_SUPPORTED,
        WHITE_LISTED,
        NOT_WHITE_LISTED
    }

    public static DozeState getDozeState(Context context) {
        // Doze and the battery-optimization whitelist first appear in API 23 (M), so older devices
        // get NOT_SUPPORTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return DozeState.NOT_SUPPORTED;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // getSystemService may return null; this is reported as unsupported rather than
        // dereferenced.
        if (pm == null) {
            return DozeState.NOT_SUPPORTED;
        }
        // isDeviceIdleMode is true only while the device is idle in doze, so an awake device that
        // supports doze gives DOZE_TURNED_OFF.
        return pm.isDeviceIdleMode() ? DozeState.DOZE_TURNED_ON_IDLE : DozeState.DOZE_TURNED_OFF;
    }

    /**
     * Unlike the other two checks, this one has no SDK gate; only a missing PowerManager leads to
     * UNKNOWN.
     */
    public static PowerSaveState getPowerSaveState(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return PowerSaveState.UNKNOWN;
        }
        return pm.isPowerSaveMode() ? PowerSaveState.ON : PowerSaveState.OFF;
    }

    public static WhiteListState getWhiteListState(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return WhiteListState.NOT_SUPPORTED;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return WhiteListState.NOT_SUPPORTED;
        }
        return pm.isIgnoringBatteryOptimizations(packageName) ? WhiteListState.WHITE_LISTED : WhiteListState.NOT_WHITE_LISTED;
    }

    /**
     * askForPackage opens the system prompt for this one package; otherwise the settings list of
     * optimized apps. Null when the device has no such screen.
     */
    @Nullable
    public static Intent createWhiteListIntent(Context context, String packageName, boolean askForPackage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Intent intent;
        if (askForPackage) {
            // The package: URI names the app the system prompt asks about.
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
        } else {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        // Returning null when no activity resolves lets callers skip startActivity, which would
        // otherwise throw ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
