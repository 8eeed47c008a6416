/*
 * Current-user form of GPUser for the GP network; it answers the ISMSNCurrentUser queries from
 * inherited fields. It can be built empty or from an existing GPUser through the copy constructor.
 */
package com.dormezo.sn_managers.gp.entities;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

public class GPCurrentUser extends GPUser implements ISMSNCurrentUser {

    private static final long serialVersionUID = 1L;

    public GPCurrentUser() {
        super();
    }

    /**
     * Only the fields that GPUser's copy constructor handles carry over; type, internal id and
     * friend flag keep their defaults, so the copy is always a PROFILE.
     */
    public GPCurrentUser(@NonNull GPUser gpUser) {
        super(gpUser);
    }

    /**
     * API level, middle name and user name are not tracked here and report 0 or null.
     */
    @Override
    public int getAPILevel() {
        return 0;
    }

    @Override
    public String getMiddleName() {
        return null;
    }

    @Override
    public String getSocialNetworkId() {
        // Profiles are identified by uid, contacts by the internal id.
        return getType() == GPUserHeader.Type.PROFILE?getUid():getInternalId();
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        return getProfileUrl();
    }

    @Override
    public String getSocialNetworkTypeStr() {
        return SocialNetworkType.GOOGLE_PLUS.getSocialNetworkTypeStr();
    }

    @Override
    public String getSocialNetworkUserName() {
        return null;
    }

    @Override
    public boolean isProfile() {
        return getType() == Type.PROFILE;
    }

    @NonNull
    @Override
    public String toString() {
        return "GPCurrentUser [mBirthday=" + getBirthday() + ", mDevices=" + getDevices() + ", mFirstName=" + getFirstName() + ", mGender=" + getGender() + ", mLastName="
                + getLastName() + ", mSmallImageUrl=" + getSmallImageUrl() + ", mUid=" + getUid() + ", mWebsite=" + getWebsite() + ", mWorkList="
                + getWorkList() + ", mBigImageUrl=" + getBigImageUrl() + ", mLocation=" + getLocation() + "]";
    }

}
