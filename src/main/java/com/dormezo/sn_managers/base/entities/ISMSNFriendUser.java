/*
 * Minimal friend contract: an implementation only has to supply a string id.
 */
package com.dormezo.sn_managers.base.entities;

public interface ISMSNFriendUser {
    String getId();
}
