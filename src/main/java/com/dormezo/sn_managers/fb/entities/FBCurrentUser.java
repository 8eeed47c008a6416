/*
 * The logged-in Facebook user: keeps its own email field and answers the shared current-user
 * contract with the Facebook network type, the uid as id and the profile link as URL.
 */
package com.dormezo.sn_managers.fb.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.util.ArrayList;

public class FBCurrentUser extends FBUser implements ISMSNCurrentUser {

    private static final long serialVersionUID = 1L;
    /**
     * Shadows FBUser's email; because the setter is overridden, setEmail on this type writes here
     * and FBUser's field stays unset.
     */
    private String mEmail;

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public @NonNull ArrayList<String> getEmails() {
        // Zero or one entries: empty when no email is set.
        ArrayList<String> emails = new ArrayList<>();
        if (mEmail != null)
            emails.add(mEmail);

        return emails;
    }

    @Override
    public @NonNull String getSocialNetworkTypeStr() {
        return SocialNetworkType.FACEBOOK.getSocialNetworkTypeStr();
    }

    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public String getSocialNetworkId() {
        return getUid();
    }

    @Nullable
    @Override
    public String getSocialNetworkUserName() {
        // Always null; no user name is kept for this network.
        return null;
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        return getProfileLink();
    }
}
