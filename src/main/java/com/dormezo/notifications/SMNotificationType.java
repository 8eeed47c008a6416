package com.dormezo.notifications;

/**
 * Kind of an in-app notification row; data1 holds the key rows of a type are looked up by.
 */
public enum SMNotificationType {
    GENERAL(0);

    private final int value;

    SMNotificationType(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    /** Unknown values read as GENERAL. */
    public static SMNotificationType fromInt(int value) {
        for (SMNotificationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return GENERAL;
    }
}
