/*
 * Holds the premium profile reply that Gson builds from JSON: each top-level key, such as
 * addresses, dob or social_profiles, maps through @SerializedName to one private field that a
 * plain getter returns. Every nested item type extends PremiumData, so each item carries its own
 * is_locked flag, and the dated ones share DateRange. A key missing from the JSON leaves its field
 * null, or 0 and false for primitives, so callers must null-check every getter.
 * PremiumSocialNetwork also exposes its data through SocialNetworkWebpageDetails.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.io.Serializable;
import java.util.ArrayList;

import socialprofile.SocialNetworkWebpageDetails;

public class DCGetPremiumDataResponse extends BaseDCResponse {
    /**
     * Java serialization checks this value, so changing it makes instances serialized earlier fail
     * to load.
     */
    private static final long serialVersionUID = -3831497292549254719L;
    @SerializedName ("addresses")
    private ArrayList<PremiumAddress> mAddresses;
    /**
     * dob and gender are single objects rather than lists, so each response holds at most one of
     * each.
     */
    @SerializedName ("dob")
    private PremiumDOB mDOB;
    @SerializedName ("educations")
    private ArrayList<PremiumEducation> mEducations;
    @SerializedName ("emails")
    private ArrayList<PremiumEmail> mEmails;
    @SerializedName ("gender")
    private PremiumGender mGender;
    @SerializedName ("jobs")
    private ArrayList<PremiumJob> mJobs;
    @SerializedName ("languages")
    private ArrayList<PremiumLanguages> mLanguages;
    @SerializedName ("names")
    private ArrayList<PremiumName> mNames;
    @SerializedName ("origin_countries")
    private ArrayList<PremiumOriginCountry> mOriginCountries;
    @SerializedName ("phones")
    private ArrayList<PremiumPhone> mPhones;
    @SerializedName ("social_profiles")
    private ArrayList<PremiumSocialNetwork> mSocialNetworks;

    /**
     * Getters return the field itself, not a copy, so a change to a returned list also shows in
     * this response.
     */
    public ArrayList<PremiumAddress> getAddresses () {
        return mAddresses;
    }

    public PremiumDOB getDOB () {
        return mDOB;
    }

    public ArrayList<PremiumEducation> getEducations () {
        return mEducations;
    }

    public ArrayList<PremiumEmail> getEmails () {
        return mEmails;
    }

    public PremiumGender getGender () {
        return mGender;
    }

    public ArrayList<PremiumJob> getJobs () {
        return mJobs;
    }

    public ArrayList<PremiumLanguages> getLanguages () {
        return mLanguages;
    }

    public ArrayList<PremiumName> getNames () {
        return mNames;
    }

    public ArrayList<PremiumOriginCountry> getOriginCountries () {
        return mOriginCountries;
    }

    public ArrayList<PremiumPhone> getPhones () {
        return mPhones;
    }

    public ArrayList<PremiumSocialNetwork> getSocialNetworks () {
        return mSocialNetworks;
    }

    /**
     * Both bounds stay as the raw JSON strings; nothing here parses them or checks their order, so
     * either one may be null.
     */
    public static class DateRange implements Serializable {
        private static final long serialVersionUID = 6614547067504701312L;
        @SerializedName ("end")
        public String endDate;
        @SerializedName ("start")
        public String startDate;
    }

    /**
     * Abstract base for every premium item; is_locked reads as false when the key is absent.
     */
    public static abstract class PremiumData implements Serializable {
        private static final long serialVersionUID = 1161611193759809773L;
        @SerializedName ("is_locked")
        public boolean isLocked;
    }

    public static class PremiumAddress extends PremiumData {
        private static final long serialVersionUID = -5695142993713954733L;
        @SerializedName ("apartment")
        public String apartment;
        @SerializedName ("city")
        public String city;
        @SerializedName ("country")
        public String country;
        @SerializedName ("house")
        public String house;
        @SerializedName ("state")
        public String state;
        @SerializedName ("street")
        public String street;
        @SerializedName ("zip_code")
        public String zipCode;
    }

    public static class PremiumDOB extends PremiumData {
        private static final long serialVersionUID = 6599029234194363329L;
        /**
         * The birth date is carried only as a DateRange with start and end, not as a single date.
         */
        @SerializedName ("date_range")
        public DateRange mDateRange;
    }

    public static class PremiumEducation extends PremiumData {
        private static final long serialVersionUID = 2864481883015668506L;
        @SerializedName ("date_range")
        public DateRange dateRange;
        @SerializedName ("degree")
        public String degree;
        @SerializedName ("school")
        public String school;
    }

    public static class PremiumEmail extends PremiumData {
        private static final long serialVersionUID = 7459822066880801818L;
        @SerializedName ("address")
        public String address;
        @SerializedName ("type")
        public String type;
    }

    public static class PremiumGender extends PremiumData {
        private static final long serialVersionUID = 1273361070241485156L;
        /**
         * The JSON key is content, not gender, so the value is read from content.
         */
        @SerializedName ("content")
        public String gender;
    }

    public static class PremiumJob extends PremiumData {
        private static final long serialVersionUID = -2160216726394466697L;
        @SerializedName ("date_range")
        public DateRange dateRange;
        @SerializedName ("industry")
        public String industry;
        @SerializedName ("organization")
        public String organization;
        @SerializedName ("title")
        public String title;
    }

    public static class PremiumLanguages extends PremiumData {
        private static final long serialVersionUID = 3044011949731758236L;
        @SerializedName ("language")
        public String language;
        @SerializedName ("region")
        public String region;
    }

    public static class PremiumName extends PremiumData {
        private static final long serialVersionUID = -2229840021649713423L;
        @SerializedName ("first")
        public String first;
        @SerializedName ("last")
        public String last;
        @SerializedName ("middle")
        public String middle;
    }

    public static class PremiumOriginCountry extends PremiumData {
        private static final long serialVersionUID = -4702205301744980081L;
        @SerializedName ("country")
        public String country;
    }

    public static class PremiumPhone extends PremiumData {
        private static final long serialVersionUID = 4748710936358751104L;
        /**
         * countryCode is an int, so a missing country_code reads as 0, while number stays a
         * string.
         */
        @SerializedName ("country_code")
        public int countryCode;
        @SerializedName ("number")
        public String number;
        @SerializedName ("type")
        public String type;
    }

    /**
     * Maps a JSON social profile onto SocialNetworkWebpageDetails: the id, profile URL, type,
     * username and thumbnail come from fields, while the name getters always return null and
     * isProfile always returns true.
     */
    public static class PremiumSocialNetwork extends PremiumData implements SocialNetworkWebpageDetails {
        private static final long serialVersionUID = -501764460390494706L;
        /**
         * Filled from the UID_VERSION key and returned by getAPILevel; it is kept apart from the
         * version field below.
         */
        @SerializedName ("UID_VERSION")
        private int APILevel;
        @SerializedName ("sn_id")
        public String id;
        @SerializedName ("profile_url")
        public String profileUrl;
        @SerializedName ("thumbnail")
        public String thumbnail;
        @SerializedName ("sn_type")
        public String type;
        @SerializedName ("username")
        public String username;
        @SerializedName ("version")
        public int version;

        @Override
        public int getAPILevel () {
            return APILevel;
        }

        @Override
        public boolean isProfile () {
            return true;
        }

        /**
         * This type stores no name data, so all three name getters return null.
         */
        @Nullable
        @Override
        public String getFirstName () {
            return null;
        }

        @Nullable
        @Override
        public String getLastName () {
            return null;
        }

        @Nullable
        @Override
        public String getMiddleName () {
            return null;
        }

        /**
         * The thumbnail URL serves as the small image URL.
         */
        @Nullable
        @Override
        public String getSmallImageUrl () {
            return thumbnail;
        }

        @Override
        public String getSocialNetworkId () {
            return id;
        }

        @Nullable
        @Override
        public String getSocialNetworkProfileUrl () {
            return profileUrl;
        }

        @Override
        public String getSocialNetworkTypeStr () {
            return type;
        }

        @Nullable
        @Override
        public String getSocialNetworkUserName () {
            return username;
        }

    }

}
