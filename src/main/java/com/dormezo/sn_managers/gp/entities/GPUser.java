/*
 * Full GP user profile. It builds on GPUserHeader's names, uid, images and type, and adds
 * birthday, devices, gender, work history, websites, location, emails and phones. The birthday is
 * kept as epoch milliseconds and turned back into a Date on read, with 0 treated as absent. The
 * name, small image and uid getters use the header's value and fall back to the inherited field
 * when that value is empty. Location, Device and Work are nested serializable value holders, so
 * the whole profile serializes together.
 */
package com.dormezo.sn_managers.gp.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPUser extends GPUserHeader implements Serializable, ISMSNUser {
    private static final long serialVersionUID = 1L;

    private String mBigImageUrl;
    private String mDisplayName;
    /**
     * Epoch milliseconds; null and 0 both mean no birthday.
     */
    private Long mBirthday;
    private String mCoverImageUrl;
    private ArrayList<Device> mDevices;
    private String mGender;
    private ArrayList<Work> mWorkList;
    private List<String> mWebsites;
    private Location mLocation;
    @Nullable
    private ArrayList<String> mEmails;
    @Nullable
    private ArrayList<String> mPhones;

    public GPUser() {
        super();
    }

    /**
     * Copies the header fields, then birthday, devices, gender, websites, work list, big image and
     * location. Display name, cover image, emails and phones stay null. Lists are shared by
     * reference rather than duplicated, so changing one object's list also changes the other's.
     */
    public GPUser(@NonNull GPUser gpUser) {
        super(gpUser);
        setBirthday(gpUser.getBirthday());
        setDevices(gpUser.getDevices());
        setGender(gpUser.getGender());
        setWebsite(gpUser.getWebsite());
        setWorkList(gpUser.getWorkList());
        setBigImageUrl(gpUser.getBigImageUrl());
        setLocation(gpUser.getLocation());
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public Date getBirthday() {
        // A stored 0 reads back as null, so a birthday exactly at the epoch start cannot be told
        // apart from having no birthday.
        return mBirthday != null && mBirthday != 0L ? new Date(mBirthday) : null;
    }

    public String getCoverImage() {
        return mCoverImageUrl;
    }

    public ArrayList<Device> getDevices() {
        return mDevices;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Nullable
    public ArrayList<String> getEmails() {
        return mEmails;
    }

    @Override
    public String getFirstName() {
        // Returns the header's first name unless it is null or empty, in which case the inherited
        // field is returned; last name, small image URL and uid follow the same pattern.
        return StringUtils2.isEmpty(super.getFirstName()) ? mFirstName : super.getFirstName();
    }

    public String getGender() {
        return mGender;
    }

    @Override
    public String getLastName() {
        return StringUtils2.isEmpty(super.getLastName()) ? mLastName : super.getLastName();
    }

    public Location getLocation() {
        return mLocation;
    }


    @Nullable
    public ArrayList<String> getPhones() {
        return mPhones;
    }

    @Override
    public String getSmallImageUrl() {
        return StringUtils2.isEmpty(super.getSmallImageUrl()) ? mSmallImageUrl : super.getSmallImageUrl();
    }

    @Nullable
    @Override
    public String getUid() {
        // May return null when no uid was ever set.
        String superUid = super.getUid();
        return StringUtils2.isEmpty(superUid) ? mUid : superUid;
    }

    public List<String> getWebsite() {
        return mWebsites;
    }

    public ArrayList<Work> getWorkList() {
        return mWorkList;
    }

    public void setBigImageUrl(String bigImageUrl) {
        mBigImageUrl = bigImageUrl;
    }

    public void setBirthday(Date birthday) {
        // A null date is ignored instead of clearing the stored value, so once a birthday is set
        // this method cannot reset it.
        if (birthday == null)
            return;

        mBirthday = birthday.getTime();
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getDevices; the
     * other list setters behave the same way.
     */
    public void setDevices(ArrayList<Device> devices) {
        mDevices = devices;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setEmails(@Nullable ArrayList<String> emails) {
        mEmails = emails;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setPhones(@Nullable ArrayList<String> phones) {
        mPhones = phones;
    }

    public void setWebsite(List<String> websites) {
        mWebsites = websites;
    }

    public void setWorkList(ArrayList<Work> workList) {
        mWorkList = workList;
    }

    @NonNull
    @Override
    public String toString() {
        // The birthday is printed as raw milliseconds, while names, small image and uid go through
        // the fallback getters.
        return "GPUser [mBirthday=" + mBirthday + ", mDevices=" + mDevices + ", mFirstName=" + getFirstName() + ", mGender=" + mGender + ", mLastName="
                + getLastName() + ", mSmallImageUrl=" + getSmallImageUrl() + ", mUid=" + getUid() + ", mWebsite=" + mWebsites + ", mWorkList="
                + mWorkList + ", mBigImageUrl=" + mBigImageUrl + ", mLocation=" + mLocation + "]";
    }

    /**
     * Mutable city, state and country triple; any of the three may be null.
     */
    public static class Location implements Serializable {

        private static final long serialVersionUID = 1L;

        String mCity;
        String mState;
        String mCountry;

        public Location(String city, String state, String country) {
            super();
            mCity = city;
            mState = state;
            mCountry = country;
        }

        public String getCity() {
            return mCity;
        }

        public String getCountry() {
            return mCountry;
        }

        public String getState() {
            return mState;
        }

        public void setCity(String city) {
            mCity = city;
        }

        public void setCountry(String country) {
            mCountry = country;
        }

        public void setState(String state) {
            mState = state;
        }

        @NonNull
        @Override
        public String toString() {
            return "Location [mCity=" + mCity + ", mState=" + mState + ", mCountry=" + mCountry + "]";
        }
    }

    /**
     * Immutable pair of operating system and hardware strings.
     */
    public static class Device implements Serializable {
        private static final long serialVersionUID = 1L;

        final String _os;
        final String _hardware;

        public Device(String os, String hardware) {
            super();
            _os = os;
            _hardware = hardware;
        }

        public String get_hardware() {
            return _hardware;
        }

        public String get_os() {
            return _os;
        }

        @NonNull
        @Override
        public String toString() {
            return "Device [_os=" + _os + ", _hardware=" + _hardware + "]";
        }
    }

    /**
     * Immutable job entry. Its fields are public final, so the getters and direct field reads
     * return the same values. The start date is kept as unparsed text and may be null.
     */
    public static class Work implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String mPosition;
        public final String mEmployer;
        public final String mStartDate;

        public Work(String position, String employer, String startDate) {
            mPosition = position;
            mEmployer = employer;
            mStartDate = startDate;
        }

        public String getEmployer() {
            return mEmployer;
        }

        public String getPosition() {
            return mPosition;
        }

        public String getStartDate() {
            return mStartDate;
        }

        @NonNull
        @Override
        public String toString() {
            return "Work [mPosition=" + mPosition + ", mEmployer=" + mEmployer + ", mStartDate=" + mStartDate + "]";
        }
    }
}
