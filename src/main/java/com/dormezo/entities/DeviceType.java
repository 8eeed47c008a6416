package com.dormezo.entities;

/**
 * The kind of device a sync request comes from; sent by name.
 */
public enum DeviceType {
    PHONE,
    TABLET
}
