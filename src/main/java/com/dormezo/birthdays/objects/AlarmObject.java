/*
 * Holds one integer alarm id, set at construction and read through getId.
 */
package com.dormezo.birthdays.objects;

public class AlarmObject {
    private int mAlarmId;

    public AlarmObject(int alarmId) {
        this.mAlarmId = alarmId;
    }

    public int getId() {
        return mAlarmId;
    }
}
