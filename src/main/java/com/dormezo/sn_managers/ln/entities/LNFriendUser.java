/*
 * A LinkedIn user copied from an LNUser and always flagged as a friend, whose identity is reduced
 * to the uid. equals and hashCode both go through getId, so they agree and the type works as a key
 * in sets and maps.
 */
package com.dormezo.sn_managers.ln.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

import java.util.Objects;

/**
 * A LinkedIn connection. Two friends with the same public uid are equal, so repeated scrapes
 * collapse in sets.
 */
public class LNFriendUser extends LNUser implements ISMSNFriendUser {
    private static final long serialVersionUID = 1L;

    public LNFriendUser(@NonNull LNUser user) {
        super(user);
        setFriend(true);
    }

    @Override
    public String getId() {
        return getuId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LNFriendUser)) return false;
        // Only the uid is compared; names and pictures are ignored. Two friends whose uids are
        // both null compare equal.
        return Objects.equals(getId(), ((LNFriendUser) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @NonNull
    @Override
    public String toString() {
        return "LNFriendUser " + super.toString();
    }
}
