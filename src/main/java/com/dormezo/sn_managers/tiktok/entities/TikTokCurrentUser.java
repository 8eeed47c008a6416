/*
 * The signed-in TikTok user, where the TikTok id serves as the network id, as the user name and as
 * the handle after "@" in the profile URL. It is built from a scraped TikTokUser through the copy
 * constructor, and NoAccessTikTokManager caches it as the current user.
 */
package com.dormezo.sn_managers.tiktok.entities;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.util.ArrayList;

/**
 * The signed-in TikTok user, filled in by TikTokParser from the profile page.
 */
public class TikTokCurrentUser extends TikTokUser implements ISMSNCurrentUser {
    private static final long serialVersionUID = 1L;

    public TikTokCurrentUser() {
    }

    public TikTokCurrentUser(@NonNull TikTokUser user) {
        super(user);
    }

    @Override
    public String getSocialNetworkTypeStr() {
        return SocialNetworkType.TIKTOK.getSocialNetworkTypeStr();
    }

    @Override
    public String getSocialNetworkId() {
        return getId();
    }

    @Override
    public String getSocialNetworkUserName() {
        return getId();
    }

    @Override
    public String getSocialNetworkProfileUrl() {
        // A null id gives a null URL rather than one ending in "@null".
        return getId() == null ? null : "https://www.tiktok.com/@" + getId();
    }

    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public int getAPILevel() {
        return 0;
    }

    @Override
    public ArrayList<String> getEmails() {
        // A null email gives null, not an empty list. Otherwise each call builds a new one-element
        // list.
        if (getEmail() == null) return null;
        ArrayList<String> emails = new ArrayList<>();
        emails.add(getEmail());
        return emails;
    }
}
