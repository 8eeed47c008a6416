package com.dormezo.syncmecore.contacts;

/**
 * A phone number's latest call, as found in the call log.
 */
public class ContactEntry {
    private final String phoneNumber;
    private final long callTime;

    public ContactEntry(String phoneNumber, long callTime) {
        this.phoneNumber = phoneNumber;
        this.callTime = callTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Time of the latest call, in milliseconds since the epoch. */
    public long getCallTime() {
        return callTime;
    }
}
