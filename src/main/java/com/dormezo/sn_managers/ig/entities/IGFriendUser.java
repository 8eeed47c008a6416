/*
 * An Instagram user that both constructors mark as a friend, identified by its id string. Equality
 * and hash code use that id only. Two instances with the same id therefore count as one in sets
 * and maps even when their other fields differ, and two instances with null ids are equal.
 */
package com.dormezo.sn_managers.ig.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

import java.util.Objects;

/**
 * An Instagram friend. Its id is the id string; two friends with the same id are equal.
 */
public class IGFriendUser extends IGUser implements ISMSNFriendUser {
    private static final long serialVersionUID = 1L;

    public IGFriendUser() {
        setFriend(true);
    }

    public IGFriendUser(@NonNull IGUser user) {
        super(user);
        setFriend(true);
    }

    @Override
    public String getId() {
        return getIdStr();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IGFriendUser)) return false;
        return Objects.equals(getId(), ((IGFriendUser) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @NonNull
    @Override
    public String toString() {
        return "IGFriendUser " + super.toString();
    }
}
