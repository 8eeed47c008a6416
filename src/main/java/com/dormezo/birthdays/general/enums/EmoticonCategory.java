package com.dormezo.birthdays.general.enums;

/**
 * Emoticon categories; the value is the category id shown in lists and analytics.
 */
public enum EmoticonCategory {
    BIRTHDAY(1),
    ANIMALS(2),
    ANNIVERSARY(3),
    CASINO(4),
    EDUCATION(5),
    ENTERTAINMENT(6),
    HOLIDAYS(7),
    ICONS(8),
    LOVE(9),
    SAINT_PATRICK(10),
    SPORTS(11),
    TOYS(12),
    TRAVEL(13);

    private final int mValue;

    EmoticonCategory(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
