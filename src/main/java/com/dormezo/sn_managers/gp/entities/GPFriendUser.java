package com.dormezo.sn_managers.gp.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

/**
 * A Google contact of the user. Its id is the uid.
 */
public class GPFriendUser extends GPUser implements ISMSNFriendUser {
    private static final long serialVersionUID = 1L;

    public GPFriendUser() {
    }

    public GPFriendUser(@NonNull GPUser user) {
        super(user);
    }

    @Override
    public String getId() {
        return getUid();
    }
}
