/*
 * Maps one smart cloud user record onto an LNUser, copying names, picture URLs, uid and job
 * fields, and marks the result as a friend or not by the flag given at construction.
 */
package com.dormezo.sn_managers.ln.assemblers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.ln.entities.LNUser;
import app.collections.CollectionUtils;

import lib.syncme.smartcloud.entities.SmartCloudUser;

public class LNSmartCloudUserDataAssembler extends LNNetworkDataAssembler<LNUser> {
    private final SmartCloudUser mData;
    private final boolean mIsFriend;
    public LNSmartCloudUserDataAssembler(SmartCloudUser userData, boolean isFriend) {
        mData = userData;
        mIsFriend = isFriend;
    }

    @NonNull
    @Override
    public LNUser assemble() {
        String uId = mData.getUid();
        String firstName = mData.getFirstName();
        String lastName = mData.getLastName();
        String smallPictureUrl = mData.getSmallPictureUrl();
        String bigPictureUrl = mData.getBigPictureUrl();
        String jobTitle = mData.getJobTitle();
        String jobCompany = mData.getJobCompany();
        // Only the first address is kept; a null or empty email list leaves the email null.
        String email = CollectionUtils.isEmpty(mData.getEmails()) ? null : mData.getEmails().get(0);

        LNUser user = new LNUser(uId, firstName, lastName, smallPictureUrl, bigPictureUrl, new LNUser.LNUserJob(jobTitle, jobCompany), email);
        user.setFriend(mIsFriend);
        return user;
    }
}
