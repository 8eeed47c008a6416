package com.dormezo.sn_managers.base.entities;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import socialprofile.SocialNetworkWebpageDetails;

/**
 * Current user of a social network. getEmails may return null, so callers must check it before
 * iterating.
 */
public interface ISMSNCurrentUser extends SocialNetworkWebpageDetails {
    @Override
    String getFirstName();

    @Override
    String getMiddleName();

    @Override
    String getLastName();

    @Override
    String getSmallImageUrl();

    @Override
    String getSocialNetworkTypeStr();

    @Override
    String getSocialNetworkId();

    @Override
    String getSocialNetworkUserName();

    @Override
    String getSocialNetworkProfileUrl();

    /**
     * Indicates if user in question is the current user
     *
     * @return true if the user is the current user, false otherwise.
     */
    @Override
    boolean isProfile();

    /**
     * Null is a valid return; an empty list is not the only way to mean no emails.
     */
    @Nullable
    ArrayList<String> getEmails();
}
