package com.dormezo.birthdays.general.enums;

/**
 * Greeting card categories; the value is the category id shown in lists and analytics.
 */
public enum GreetingCardCategory {
    BIRTHDAY(1),
    BITRH(2),
    CONGRATULATIONS(3),
    GET_WELL(4),
    HOLIDAY(5),
    MOTHERS_DAY(6),
    VACATION(7),
    VALENTINES(8);

    private final int mValue;

    GreetingCardCategory(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
