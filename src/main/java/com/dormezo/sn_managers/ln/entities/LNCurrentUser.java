/*
 * Wraps a copied LNUser as the signed-in profile and answers the profile interface with fixed
 * values: it is always the profile, its network id is the user's uid, and its type string comes
 * from SocialNetworkType.LINKEDIN.
 */
package com.dormezo.sn_managers.ln.entities;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.io.Serializable;
import java.util.ArrayList;

public class LNCurrentUser extends LNUser implements ISMSNCurrentUser, Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Fields come through the LNUser copy constructor, which does not carry the friend flag, so it
     * starts false.
     */
    public LNCurrentUser(@NonNull LNUser user) {
        super(user);
    }


    @Override
    public ArrayList<String> getEmails() {
        // Emails, middle name, user name and profile URL all return null, even though LNUser keeps
        // one address in mEmail.
        return null;
    }

    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public String getMiddleName() {
        return null;
    }


    @Override
    public String getSocialNetworkUserName() {
        return null;
    }

    @Override
    public String getSocialNetworkId() {
        return getuId();
    }

    @Override
    public String getSocialNetworkTypeStr() {
        return SocialNetworkType.LINKEDIN.getSocialNetworkTypeStr();
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        return null;
    }

    @Override
    public int getAPILevel() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
	// Prints the same fields as LNUser.toString under another prefix; mEmail and the friend flag
	// are left out.
	return "LNCurrentUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl + ", mBigPictureUrl="
                + mBigPictureUrl + ", mPublicUid=" + mPublicUid + ", mUserJob=" + mUserJob + "]";
    }
}
