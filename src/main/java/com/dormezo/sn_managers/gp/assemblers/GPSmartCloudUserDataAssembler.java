/*
 * Builds a GPUser from a SyncNetwork record and tags it as a friend or not, using the flag given
 * at construction. Each assemble call reads the record again and returns a new GPUser.
 */
package com.dormezo.sn_managers.gp.assemblers;

import androidx.annotation.NonNull;

import app.util.StringUtils2;

import com.dormezo.sn_managers.gp.entities.GPUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.sync.model.SyncNetwork;

import logging.Logger;

public class GPSmartCloudUserDataAssembler extends GPNetworkDataAssembler<GPUser> {

    private final SyncNetwork mData;
    private final boolean mIsFriend;

    public GPSmartCloudUserDataAssembler(SyncNetwork data, boolean isFriend) {
        this.mData = data;
        this.mIsFriend = isFriend;
    }

    /**
     * Parses month-day-year text such as "03-15-1990" into a Date in the default time zone. It
     * returns null for null or empty input, and also for text that does not parse, after logging
     * the error.
     */
    private Date extractBirthday(String strBirthdayNullable) {
        if (!StringUtils2.isEmpty(strBirthdayNullable)) {
            DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            try {
                return format.parse(strBirthdayNullable);
            } catch (ParseException e) {
                Logger.logThrowable(e);
            }
        }

        return null;
    }

    /**
     * Wraps one job title and company name into a single-element list, with the start date left
     * null.
     */
    private ArrayList<GPUser.Work> extractWorkTitle(String jobTitle, String companyName) {
        ArrayList<GPUser.Work> workList = new ArrayList<>();

        GPUser.Work w = new GPUser.Work(jobTitle, companyName, null);
        workList.add(w);

        return workList;
    }

    @NonNull
    @Override
    public GPUser assemble() {
        final GPUser gpUser = new GPUser();

        // Emails are copied into a new list, so later changes to the record's list do not reach
        // the GPUser; a null list stays null.
        gpUser.setEmails(mData.getEmails() != null ? new ArrayList<>(mData.getEmails()) : null);
        gpUser.setFirstName(mData.getFirstName());
        gpUser.setLastName(mData.getLastName());
        gpUser.setSmallImageUrl(mData.getProfilePictureId());
        gpUser.setBigImageUrl(mData.getProfilePictureUrl());
        gpUser.setUid(mData.getSocialNetworkUid());
        gpUser.setIsFriend(mIsFriend);

        return gpUser;
    }
}
