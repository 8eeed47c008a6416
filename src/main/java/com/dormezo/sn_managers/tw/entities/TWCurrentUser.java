/*
 * Presents a TWUser as the logged-in profile by adapting its fields to the ISMSNCurrentUser
 * interface. The network id comes from the string id, the network user name from the handle, and
 * the email from a list of zero or one entry. The copy constructor turns a plain TWUser into this
 * type.
 */
package com.dormezo.sn_managers.tw.entities;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TWCurrentUser extends TWUser implements ISMSNCurrentUser, Serializable {
    private static final long serialVersionUID = 1L;

    public TWCurrentUser() {
    }

    @NonNull
    @Override
    public String toString() {
        return "TWCurrentUser [mFirstName=" + mFirstName + ", mLastName="
                + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl
                + ", mBigPictureUrl=" + mBigPictureUrl + ", mPublicUid="
                + mPublicUid + "]";
    }

    /**
     * The copy goes through TWUser's eight-field constructor, so email, display name, middle name,
     * cover and profile URLs and the friend flag keep their defaults.
     */
    public TWCurrentUser(@NonNull TWUser user) {
        super(user);
    }

    @Override
    public int getAPILevel() {
        return 0;
    }

    @Override
    public String getSocialNetworkId() {
        // Uses mIdStr, not the numeric mId, so an instance built without an id string returns null
        // here.
        return getIdStr();
    }

    @Override
    public ArrayList<String> getEmails() {
        ArrayList<String> emailCollection = new ArrayList<>();
        // With no email set the result is an empty list, never null, so callers can iterate
        // without a check.
        if (mEmail != null)
            emailCollection.add(mEmail);

        return emailCollection;
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        return null;
    }

    @Override
    public String getSocialNetworkTypeStr() {
        return SocialNetworkType.TWITTER.getSocialNetworkTypeStr();
    }

    @Override
    public String getSocialNetworkUserName() {
        return getUserName();
    }

    @Override
    public boolean isProfile() {
        // Always true for this type, which tells the current user apart from friend entries that
        // share the same interface.
        return true;
    }

}
