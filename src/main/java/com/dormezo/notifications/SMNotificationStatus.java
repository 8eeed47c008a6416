package com.dormezo.notifications;

/**
 * State of an in-app notification row. NEW is 0, the value an unwritten status column reads as.
 */
public enum SMNotificationStatus {
    NEW(0),
    READ(1);

    private final int value;

    SMNotificationStatus(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    /** Unknown values read as NEW. */
    public static SMNotificationStatus fromInt(int value) {
        for (SMNotificationStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NEW;
    }
}
