/*
 * A TikTokUser that both constructors force to friend status, with identity reduced to the id.
 * This lets duplicates from repeated scrapes collapse, and it is the same key
 * NoAccessTikTokManager's merge matches on.
 */
package com.dormezo.sn_managers.tiktok.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

import java.util.Objects;

/**
 * A TikTok account the user follows. Two friends with the same id are equal.
 */
public class TikTokFriendUser extends TikTokUser implements ISMSNFriendUser {
    private static final long serialVersionUID = 1L;

    public TikTokFriendUser() {
        setFriend(true);
    }

    public TikTokFriendUser(@NonNull TikTokUser user) {
        super(user);
        setFriend(true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TikTokFriendUser)) return false;
        // Names and pictures are ignored, and two null ids compare equal.
        return Objects.equals(getId(), ((TikTokFriendUser) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }
}
