package com.dormezo.sn_managers.tw.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

import java.util.Objects;

/**
 * A Twitter friend. Its id is the numeric id string; two friends with the same id are equal, so
 * repeated scrapes collapse in sets.
 */
public class TWFriendUser extends TWUser implements ISMSNFriendUser {
    private static final long serialVersionUID = 1L;

    public TWFriendUser() {
        setFriend(true);
    }

    public TWFriendUser(@NonNull TWUser user) {
        super(user);
        setFriend(true);
    }

    @Override
    public String getId() {
        return getIdStr();
    }

    public String getSmallPictureUrl() {
        return getSmallImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TWFriendUser)) return false;
        return Objects.equals(getId(), ((TWFriendUser) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @NonNull
    @Override
    public String toString() {
        return "TWFriendUser " + super.toString();
    }
}
