package com.dormezo.syncmeapp.config;

import android.content.Context;

import java.util.EnumSet;

import permissions.PermissionGroup;

/**
 * App-wide settings that screens and services read.
 */
public final class AppSettingsProvider {
    private AppSettingsProvider() {
    }

    /**
     * Sync and birthdays read the address book, so both need the contacts permission group.
     */
    public static final class PermissionChecker {
        private PermissionChecker() {
        }

        public static boolean isPermissionRequired() {
            return true;
        }

        public static EnumSet<PermissionGroup> getRequiredPermissions() {
            return EnumSet.of(PermissionGroup.CONTACTS);
        }

        public static boolean hasPermissions(Context context) {
            return com.dormezo.syncmeapp.permissions.PermissionChecker.INSTANCE.hasRequiredPermissions(context);
        }
    }
}
