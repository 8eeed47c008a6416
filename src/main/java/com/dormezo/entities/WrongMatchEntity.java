/*
 * Holds one rejected match: the contact's lookup key, the social network type and uid, and the
 * kind of wrong match. equals and hashCode cover all four fields and accept nulls, so two entities
 * with the same values compare equal and work as set or map keys.
 */
package com.dormezo.entities;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A social network profile the user rejected as a match for a contact (stored by contact key).
 */
public class WrongMatchEntity {
    @Nullable
    private String contactKey;
    @Nullable
    private String networkType;
    @Nullable
    private String networkUid;
    @Nullable
    private WrongMatchType wrongMatchType;

    @Nullable
    public String getContactKey() {
        return contactKey;
    }

    /**
     * The contact's lookup key (the table column is named contact id).
     */
    public void setContactId(@Nullable String contactKey) {
        this.contactKey = contactKey;
    }

    @Nullable
    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(@Nullable String networkType) {
        this.networkType = networkType;
    }

    @Nullable
    public String getNetworkUid() {
        return networkUid;
    }

    public void setNetworkUid(@Nullable String networkUid) {
        this.networkUid = networkUid;
    }

    @Nullable
    public WrongMatchType getWrongMatchType() {
        return wrongMatchType;
    }

    public void setWrongMatchType(@Nullable WrongMatchType wrongMatchType) {
        this.wrongMatchType = wrongMatchType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and gives false for null.
        if (!(o instanceof WrongMatchEntity)) return false;
        WrongMatchEntity that = (WrongMatchEntity) o;
        // Enum values are compared by identity; the strings go through Objects.equals, so two
        // nulls match.
        return Objects.equals(contactKey, that.contactKey) && Objects.equals(networkType, that.networkType)
                && Objects.equals(networkUid, that.networkUid) && wrongMatchType == that.wrongMatchType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal entities always get equal hash codes.
        return Objects.hash(contactKey, networkType, networkUid, wrongMatchType);
    }
}
