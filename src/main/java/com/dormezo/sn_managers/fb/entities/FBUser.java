/*
 * Full Facebook user profile layered on FBUserHeader: it adds birthday, devices, gender, email,
 * websites, work, location and image URLs. It overrides first name, last name, small image and uid
 * to prefer the header's value, falling back to its own private field when the header's is empty.
 * The copy constructor pulls header fields through these resolving getters, and the nested
 * Location, Device and Work types are serializable value holders kept in fields or lists.
 */
package com.dormezo.sn_managers.fb.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FBUser extends FBUserHeader implements Serializable, ISMSNUser {

    private static final long serialVersionUID = 1L;

    /**
     * Epoch milliseconds; null and 0 both read back as no birthday.
     */
    private Long mBirthday;
    private ArrayList<Device> mDevices;
    private String mFirstName;
    private String mGender;
    private String mLastName;
    private String mSmallImageUrl;
    /**
     * Plain int, so it is 0 until set.
     */
    private int mAPILevel;

    private String mBigImageUrlBeforeScrape;
    private String mCoverImageUrl;

    private String mUid;
    private String mEmail;
    private List<String> mWebsites;
    private ArrayList<Work> mWorkList;
    /**
     * Null when there is no picture or only a silhouette, as the assembler sets it.
     */
    private @Nullable
    String mBigImageUrl;
    private Location mLocation;

    public int getAPILevel() {
        return mAPILevel;
    }

    public String getBigImageBeforeScrapeUrl() {
        return mBigImageUrlBeforeScrape;
    }

    public @Nullable
    String getBigImageUrl() {
        return mBigImageUrl;
    }

    public Date getBirthday() {
        // Example: a stored value of 0, such as from setBirthday(new Date(0)), returns null, as
        // does an unset field; any other value builds a new Date on each call, so changing the
        // returned Date does not change the user.
        return this.mBirthday == null || this.mBirthday == 0 ? null : new Date(this.mBirthday);
    }

    public String getCoverImage() {
        return mCoverImageUrl;
    }

    public ArrayList<Device> getDevices() {
        return mDevices;
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getFirstName() {
        // When the header's value is empty by StringUtils2.isEmpty, the private field here is
        // returned instead.
        return StringUtils2.isEmpty(super.getFirstName()) ? mFirstName : super.getFirstName();
    }

    public String getGender() {
        return mGender;
    }

    @Override
    public String getLastName() {
        // Same header-first fallback as getFirstName.
        return StringUtils2.isEmpty(super.getLastName()) ? mLastName : super.getLastName();
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public String getSmallImageUrl() {
        // Same header-first fallback as getFirstName.
        return StringUtils2.isEmpty(super.getSmallImageUrl()) ? mSmallImageUrl : super.getSmallImageUrl();
    }

    @Override
    public String getUid() {
        // Same header-first fallback as getFirstName; FBFriendUser's id and equality come from
        // this value.
        return StringUtils2.isEmpty(super.getUid()) ? mUid : super.getUid();
    }

    public List<String> getWebsite() {
        return mWebsites;
    }

    public ArrayList<Work> getWorkList() {
        return mWorkList;
    }

    public void setAPILevel(int apiLevel) {
        mAPILevel = apiLevel;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.mBigImageUrl = bigImageUrl;
    }

    public void setBigImageUrlBeforeScrapeUrl(String bigImageUrlBeforeScrapeUrl) {
        mBigImageUrlBeforeScrape = bigImageUrlBeforeScrapeUrl;
    }

    public void setBirthday(Date birthday) {
        // A null date is ignored and leaves any earlier birthday in place, so this setter cannot
        // clear the field.
        if (birthday == null) return;

        this.mBirthday = birthday.getTime();
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.mCoverImageUrl = coverImageUrl;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.mDevices = devices;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setWebsite(List<String> website) {
        this.mWebsites = website;
    }

    public void setWorkList(ArrayList<Work> workList) {
        this.mWorkList = workList;
    }

    @Override
    public @NonNull String toString() {
        // Uses the resolving getters for names, small image and uid, so it prints the values
        // callers see rather than the raw fields.
        return "FBUser [mBirthday=" + mBirthday + ", mDevices=" + mDevices + ", mFirstName=" + getFirstName() + ", mGender=" + mGender + ", mLastName=" + getLastName() + ", mSmallImageUrl="
                + getSmallImageUrl() + ", mUid=" + getUid() + ", mWebsite=" + mWebsites + ", mWorkList=" + mWorkList + ", mBigImageUrl=" + mBigImageUrl + ", mLocation=" + mLocation + "]";
    }

    public FBUser() {

    }

    /**
     * Header fields are copied by super(other), which calls other's overridden getters, so
     * fallback values land in the copy's header fields. Device and work lists, websites and
     * location are shared by reference, not cloned. Email, cover image URL and the before-scrape
     * image URLs are not carried over.
     */
    public FBUser(@NonNull FBUser other) {
        super(other);
        // A null or 0 birthday on other reads as null, which setBirthday ignores, leaving the
        // copy's birthday null.
        this.setBirthday(other.getBirthday());
        this.setDevices(other.getDevices());
        this.setGender(other.getGender());
        this.setWebsite(other.getWebsite());
        this.setWorkList(other.getWorkList());
        this.setBigImageUrl(other.getBigImageUrl());
        this.setLocation(other.getLocation());
        this.mAPILevel = other.getAPILevel();
        // The header copy constructor does not copy the friend flag, so it is set here.
        this.setFriend(other.isFriend());
    }

    /**
     * Mutable city, state and country triple; the constructor accepts null for any of them.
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
            this.mCity = city;
        }

        public void setCountry(String country) {
            this.mCountry = country;
        }

        public void setState(String state) {
            this.mState = state;
        }

        @Override
        public @NonNull String toString() {
            return "Location [mCity=" + mCity + ", mState=" + mState + ", mCountry=" + mCountry + "]";
        }

    }

    /**
     * Immutable pair of OS and hardware strings, built by the assembler's convertDevices.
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

        @Override
        public @NonNull String toString() {
            return "Device [_os=" + _os + ", _hardware=" + _hardware + "]";
        }
    }

    /**
     * Immutable job entry; the start date is kept as a raw string, not parsed.
     */
    public static class Work implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String mPosition;
        public final String mEmployer;
        public final String mStartDate;

        public Work(String position, String employer, String startDate) {
            super();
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

        @Override
        public @NonNull String toString() {
            return "Work [mPosition=" + mPosition + ", mEmployer=" + mEmployer + ", mStartDate=" + mStartDate + "]";
        }
    }

}
