/*
 * Presents the signed-in Instagram user through the ISMSNCurrentUser interface on top of the
 * IGUser fields. It reports itself as a profile, uses the id string as the network id and the user
 * name as the network user name, and returns fixed values for the rest.
 */
package com.dormezo.sn_managers.ig.entities;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.io.Serializable;
import java.util.ArrayList;

public class IGCurrentUser extends IGUser implements ISMSNCurrentUser, Serializable {
    private static final long serialVersionUID = 1L;

    public IGCurrentUser() {
    }

    /**
     * Copies only the fields that the IGUser copy constructor carries.
     */
    public IGCurrentUser(@NonNull IGUser user) {
        super(user);
    }

    @Override
    public int getAPILevel() {
        // Always 0 for this type, and getEmails and getSocialNetworkProfileUrl below return null.
        return 0;
    }

    @Override
    public ArrayList<String> getEmails() {
        return null;
    }

    @Override
    public String getSocialNetworkId() {
        return getIdStr();
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        return null;
    }

    @Override
    public String getSocialNetworkTypeStr() {
        return SocialNetworkType.INSTAGRAM.getSocialNetworkTypeStr();
    }

    @Override
    public String getSocialNetworkUserName() {
        return getUserName();
    }

    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    @NonNull
    public String toString() {
        return "IGCurrentUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl + ", mBigPictureUrl="+mBigPictureUrl+"]";
    }
}
