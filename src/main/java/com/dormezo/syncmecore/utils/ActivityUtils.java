package com.dormezo.syncmecore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;

import app.util.ScreenOrientation;

/**
 * Activity state checks and small activity helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean isDestroyed(@Nullable Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /** True for a missing activity, or one that is finishing or destroyed. */
    public static boolean isFinishingOrDestroyed(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyedOrFinishing(@Nullable Activity activity) {
        return isFinishingOrDestroyed(activity);
    }

    public static boolean isActivityInvalid(@Nullable Activity activity) {
        return isFinishingOrDestroyed(activity);
    }

    public static boolean isActivityValid(@Nullable Activity activity) {
        return !isFinishingOrDestroyed(activity);
    }

    /** The resource id the theme gives for {@code attr}, or 0 when the theme does not set it. */
    public static int getResIdFromAttribute(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** Keeps the current orientation, so the screen is not recreated by a rotation. */
    public static void prepareActivity(Activity activity) {
        ScreenOrientation.INSTANCE.lockOrientation(activity);
    }

    /** The application's launcher icon, or null when it cannot be loaded. */
    @Nullable
    public static Drawable loadIcon(Context context, @Nullable ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        try {
            return applicationInfo.loadIcon(context.getPackageManager());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
