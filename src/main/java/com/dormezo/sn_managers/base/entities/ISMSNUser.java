package com.dormezo.sn_managers.base.entities;

/**
 * A social network user entity, converted to a SocialNetwork by the sync.
 */
public interface ISMSNUser {
    /**
     * True when the user is a friend of the signed-in user.
     */
    boolean isFriend();
}
