package com.dormezo.sn_managers.base.resources;

/**
 * Marker for the per-network resources (image sizes, permissions) a SMSNManager creates.
 */
public interface SMSNManagerResources {
}
