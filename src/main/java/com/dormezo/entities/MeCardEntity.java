/*
 * Holds one user's contact card as a Gson-mapped, Serializable record, and for each property keeps
 * the list of sources that supplied it in a nested PropertiesMetaData. Each value setter writes
 * the value and replaces that property's source list in the same call. Each remove method clears
 * the value and drops its metadata object, and the lazy metadata getters rebuild an empty one when
 * it is next read. removeValuesWithoutSources then relies on those source lists to discard values
 * that have no sources, or list values whose length differs from their source count. Sources are
 * stored as integers but go in and come out as strings.
 */
package com.dormezo.entities;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collections.CollectionUtils;
import app.contactdetails.ContactDetails;
import app.util.StringUtils2;

import com.google.gson.annotations.SerializedName;
import com.dormezo.general.enums.social_networks.SocialNetworkType;

import model.Address2;
import model.LabeledValue;

import logging.Logger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Doubles as a ContactDetails whose id and contact phone number are both the first entry of the
 * phone list.
 */
public class MeCardEntity implements Serializable, ContactDetails {
    private static final long serialVersionUID = 8565819137017335265L;

    /**
     * Final and created with the instance, so getPropertiesMetaData can promise non-null and the
     * setters below can write through it without a null check.
     */
    @SerializedName("PropertiesMetaData")
    private final PropertiesMetaData mPropertiesMetaData = new PropertiesMetaData();

    @SerializedName("Firstname")
    @Nullable
    private String mFirstName;
    @SerializedName("Lastname")
    private String mLastName;
    @SerializedName("Middlename")
    private String mMiddleName;
    @SerializedName("Addresses")
    private ArrayList<LabeledValue<Address2>> mAddresses;
    @SerializedName("PhoneNumbers")
    private ArrayList<LabeledValue<String>> mPhones;
    @SerializedName("Emails")
    private ArrayList<LabeledValue<String>> mEmails;
    @SerializedName("Urls")//websites
    private ArrayList<LabeledValue<String>> mWebsites;
    @SerializedName("SocialNetworks")
    private ArrayList<LabeledValue.SourcedValueBuilder> mSocialNetworks;
    @SerializedName("JobTitle")
    private String mJobTitle;
    @SerializedName("ImageId")
    private String mImageId;
    @SerializedName("CountryCode")
    private String mCountryCode;
    @SerializedName("CountryIso")
    private String mCountryISO;
    @SerializedName("ImageUrl")
    private String mImageUrl;
    @SerializedName("ThumbnailUrl")
    private String mThumbnailUrl;
    @SerializedName("Company")
    private String mCompany;
    @SerializedName("Birthdate")
    private String mBirthdate;
    @SerializedName("suffix")
    private String mSuffix;
    @SerializedName("IsPhoneVerified")
    private boolean mIsPhoneVerified;
    @SerializedName("ShareWithPhoneContacts")
    private boolean mIsShareWithPhoneContacts;
    @SerializedName("ShareWithFbFriends")
    private boolean mIsShareWithFbFriends;

    /**
     * Marked transient, so neither Java serialization nor Gson's default settings write or read
     * it.
     */
    private transient String mId;

    /**
     * Turns whitespace-only strings into null, so "   " becomes null while " Ann " is kept
     * unchanged. Only the fields tested below are checked; mThumbnailUrl and the social networks
     * are not.
     */
    @Deprecated
    public void cleanNulls()
    {
        if (mFirstName != null && mFirstName.trim().length() == 0)
            mFirstName = null;
        if (mLastName!= null && mLastName.trim().length() == 0)
            mLastName = null;
        if (mMiddleName!= null && mMiddleName.trim().length() == 0)
            mMiddleName = null;
        if (mJobTitle!= null && mJobTitle.trim().length() == 0)
            mJobTitle = null;
        if (mImageUrl != null && mImageUrl.trim().length() == 0)
            mImageUrl = null;
        if (mImageId != null && mImageId.trim().length() == 0)
            mImageId = null;
        if (mCompany != null && mCompany.trim().length() == 0)
            mCompany = null;
        if (mBirthdate!= null && mBirthdate.trim().length() == 0)
            mBirthdate = null;
        if (mSuffix!= null && mSuffix.trim().length() == 0)
            mSuffix = null;
        if (mCountryCode != null && mCountryCode.trim().length() == 0)
            mCountryCode = null;
        if (mCountryISO != null && mCountryISO.trim().length() == 0)
            mCountryISO = null;

        // Address entries are edited in place through their setters (country as a field), so the
        // list keeps the same entries and length, and the label is checked as well.
        if (mAddresses != null)
        {
            for (LabeledValue<Address2> address : mAddresses) {
                Address2 value = address.getValue();

                String street = value.getStreet();
                if (street != null && street.trim().length() == 0)
                    value.setStreet(null);

                String city = value.getCity();
                if (city != null && city.trim().length() == 0)
                    value.setCity(null);

                String region = value.getRegion();
                if (region != null && region.trim().length() == 0)
                    value.setRegion(null);

                String postalCode = value.getPostalCode();
                if (postalCode != null && postalCode.trim().length() == 0)
                    value.setPostalCode(null);

                String country = value.country;
                if (country != null && country.trim().length() == 0)
                    value.country = null;

                String label = address.getLabel();
                if (label != null && label.trim().length() == 0)
                    address.setLabel(null);

            }
        }
        // Phones, emails and websites get the same treatment: a blank label or blank value becomes
        // null, and the entry itself stays in its list.
        if (mPhones != null)
        {
            for (LabeledValue<String> phone : mPhones) 
            {
                String label = phone.getLabel();
                if (label != null && label.trim().length() == 0)
                    phone.setLabel(null);
                
                String value = phone.getValue();
                if (value != null && value.trim().length() == 0)
                    phone.setValue(null);
            }
        }
        if (mEmails != null)
        {
            for (LabeledValue<String> email : mEmails)
            {
                String label = email.getLabel();
                if (label != null && label.trim().length() == 0)
                    email.setLabel(null);

                String value = email.getValue();
                if (value != null && value.trim().length() == 0)
                    email.setValue(null);
            }
        }
        if (mWebsites != null)
        {
            for (LabeledValue<String> website : mWebsites)
            {
                String label = website.getLabel();
                if (label != null && label.trim().length() == 0)
                    website.setLabel(null);

                String value = website.getValue();
                if (value != null && value.trim().length() == 0)
                    website.setValue(null);


            }
        }
    }

    public ArrayList<LabeledValue<Address2>> getAddresses() {
        return mAddresses;
    }

    /**
     * Copies the phone values in list order into a new list, so a later change to the returned
     * list does not touch mPhones; null values are copied as null.
     */
    @NonNull
    public ArrayList<String> getAllPhones() {
        final ArrayList<String> ret = new ArrayList<>();

        for (LabeledValue<String> stringLabeledValue : mPhones) {
            ret.add(stringLabeledValue.getValue());
        }

        return ret;
    }

    /**
     * Reads the stored text in month/day/year order, so "03/15/1990" gives 15 March 1990 in the
     * default time zone. A string that fails to parse is logged and yields null instead of
     * throwing. SimpleDateFormat is lenient by default, so "13/01/2000" rolls over to January 2001
     * rather than failing.
     */
    public Date getBirthday() {
        if (mBirthdate == null)
            return null;
        try {
            return new SimpleDateFormat("MM/dd/yyyy").parse(mBirthdate);
        } catch (ParseException e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    public String getCompany() {
        return mCompany;
    }

    @Override
    public String getContactKey() {
        return "";
    }

    /**
     * Takes element 0 of mPhones, so an empty phone list makes this throw
     * IndexOutOfBoundsException instead of returning null.
     */
    @Override
    public String getContactPhoneNumber() {
        return getPhoneNumberByIndex(0);
    }

    @Override
    public String getContactPhotoUrl() {
        return mImageUrl;
    }

    public ArrayList<LabeledValue<String>> getEmails() {
        return mEmails;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Joins first, middle and last name in that order with a single space through
     * StringUtils2.joinWithChar.
     */
    @Override
    public String getFullName() {
        return StringUtils2.joinWithChar(' ', new String[]{getFirstName(), getMiddleName(), getLastName()});
    }

    /**
     * The id is the first phone number, so two cards with the same first phone report the same id,
     * and the empty-list case behaves as in getContactPhoneNumber.
     */
    @Override
    public String getId() {
        return getContactPhoneNumber();
    }

    public String getImageId() {
        return mImageId;
    }

    /**
     * Returns the same field as getContactPhotoUrl.
     */
    public String getImageUri() {
        return mImageUrl;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    /**
     * No bounds check: an index outside the list throws IndexOutOfBoundsException.
     */
    public String getPhoneNumberByIndex(int index) {
        return mPhones.get(index).getValue();
    }

    @Nullable
    public ArrayList<LabeledValue<String>> getPhones() {
        return mPhones;
    }

    @NonNull
    public PropertiesMetaData getPropertiesMetaData() {
        return mPropertiesMetaData;
    }

    public ArrayList<LabeledValue.SourcedValueBuilder> getSocialNetworks() {
        return mSocialNetworks;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public ArrayList<LabeledValue<String>> getWebsites() {
        return mWebsites;
    }

    /**
     * Clearing the metadata reference does not leave a null behind for readers, because
     * getBirthdayMetaData recreates an empty entry on the next access; the other remove methods
     * work the same way.
     */
    public void removeBirthday() {
        mBirthdate = null;
        mPropertiesMetaData.setBirthdayMetaData(null);
    }

    public void removeCompany() {
        mCompany = null;
        mPropertiesMetaData.setCompanyMetaData(null);
    }

    public void removeFirstName() {
        mFirstName = null;
        mPropertiesMetaData.setFirstNameMetaData(null);
    }

    /**
     * Id and URL share one metadata entry, so both are cleared together; the thumbnail URL is
     * kept.
     */
    public void removeImage() {
        mImageUrl = null;
        mImageId = null;
        mPropertiesMetaData.setImageUriMetaData(null);
    }

    public void removeJobTitle() {
        mJobTitle = null;
        mPropertiesMetaData.setJobTitleMetaData(null);
    }

    public void removeLastName() {
        mLastName = null;
        mPropertiesMetaData.setLastNameMetaData(null);
    }

    public void removeMiddleName() {
        mMiddleName = null;
        mPropertiesMetaData.setMiddleNameMetaData(null);
    }

    /**
     * Drops every value whose property has no recorded sources, meaning the source list is null or
     * empty. Image id, image URL and thumbnail all test the single image metadata entry, so one
     * missing source list clears all three. The social networks are not checked.
     */
    @Deprecated
    public void removeValuesWithoutSources()
    {
        // getFirstNameMetaData never returns null, even after removeFirstName, so this chain is
        // safe to call on any instance.
        if (mFirstName != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getFirstNameMetaData().getSources()))
            mFirstName = null;

        if (mLastName!= null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getLastNameMetaData().getSources()))
            mLastName = null;

        if (mMiddleName!= null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getMiddleNameMetaData().getSources()))
            mMiddleName = null;

        if (mJobTitle!= null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getJobTitleMetaData().getSources()))
            mJobTitle = null;

        if (mImageId != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getImageUriMetaData().getSources()))
            mImageId  = null;

        if (mImageUrl != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getImageUriMetaData().getSources()))
            mImageUrl  = null;

        if (mThumbnailUrl != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getImageUriMetaData().getSources()))
            mThumbnailUrl = null;

        if (mCompany != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getCompanyMetaData().getSources()))
            mCompany  = null;

        if (mBirthdate!= null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getBirthdayMetaData().getSources()))
            mBirthdate  = null;

        if (mSuffix!= null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getSuffixMetaData().getSources()))
            mSuffix  = null;

        // For list properties a list survives only if it has at least one source and exactly one
        // source per element.
        if (mAddresses != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getAddressesMetaData().getSources()))
            mAddresses = null;

        // if the source size is different. Throw all !
        if (mAddresses != null && mAddresses.size() != mPropertiesMetaData.getAddressesMetaData().getSources().size())
        {
            mAddresses = null;
            mPropertiesMetaData.getAddressesMetaData().setSource(new ArrayList<String>());
        }

        // Same two-step check as addresses: first drop the list when it has no sources, then drop
        // it and clear its sources when the counts differ. For example, 2 phones with sources
        // ["1","2"] pass and are kept.
        if (mPhones != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getPhonesMetaData().getSources()))
            mPhones = null;

        // if the source size is different. Throw all !
        if (mPhones != null && mPhones.size() != mPropertiesMetaData.getPhonesMetaData().getSources().size())
        {
            mPhones = null;
            mPropertiesMetaData.getPhonesMetaData().setSource(new ArrayList<String>());
        }

        if (mEmails != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getEmailsMetaData().getSources()))
            mEmails = null;

        // if the source size is different. Throw all !
        if (mEmails != null && mEmails.size() != mPropertiesMetaData.getEmailsMetaData().getSources().size())
        {
            mEmails = null;
            mPropertiesMetaData.getEmailsMetaData().setSource(new ArrayList<String>());
        }

        if (mWebsites != null && CollectionUtils.isEmptyOrNull(mPropertiesMetaData.getWebsitesMetaData().getSources()))
            mWebsites = null;

        // if the source size is different. Throw all !
        if (mWebsites != null && mWebsites.size() != mPropertiesMetaData.getWebsitesMetaData().getSources().size())
        {
            mWebsites = null;
            mPropertiesMetaData.getWebsitesMetaData().setSource(new ArrayList<String>());
        }

    }

    /**
     * The source list is handed to setSource, which removes nulls from the caller's list itself
     * and parses each entry as an integer. Passing null throws, and a non-numeric string throws
     * NumberFormatException. The same holds for setEmails, setPhones and setWebsites.
     */
    public void setAddresses(ArrayList<LabeledValue<Address2>> addresses, @NonNull ArrayList<String> source) {
        mAddresses = addresses;
        mPropertiesMetaData.getAddressesMetaData().setSource(source);
    }

    /**
     * Written as month/day/year with a four-digit year, so 15 March 1990 becomes "03/15/1990",
     * which getBirthday can parse back.
     */
    public void setBirthday(@NonNull Date birthday, @Nullable String source) {
        mBirthdate = new SimpleDateFormat("MM/dd/yyy").format(birthday);

        // A single optional source becomes a one-element list. A null source gives an empty list,
        // so a later removeValuesWithoutSources call would clear this value. The other
        // single-value setters follow the same rule.
        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getBirthdayMetaData().setSource(sources);
    }

    public void setCompany(String company, @Nullable String source) {
        mCompany = company;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getCompanyMetaData().setSource(sources);
    }

    public void setEmails(@Nullable ArrayList<LabeledValue<String>> emails, @NonNull ArrayList<String> source) {
        mEmails = emails;
        mPropertiesMetaData.getEmailsMetaData().setSource(source);
    }

    public void setFirstName(String firstName, @Nullable String source) {
        mFirstName = firstName;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getFirstNameMetaData().setSource(sources);
    }

    /**
     * Writes the same image metadata entry as setImageUri, so whichever of the two runs last
     * decides the source list shared by id, URL and thumbnail.
     */
    public void setImageId(@Nullable String imageId, @Nullable String source) {
        mImageId = imageId;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getImageUriMetaData().setSource(sources);
    }

    public void setImageUri(@Nullable String imageUrl, @Nullable String source) {
        mImageUrl= imageUrl;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getImageUriMetaData().setSource(sources);
    }

    public void setJobTitle(String jobTitle, @Nullable String source) {
        mJobTitle = jobTitle;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getJobTitleMetaData().setSource(sources);
    }

    public void setLastName(String lastName, @Nullable String source) {
        mLastName = lastName;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getLastNameMetaData().setSource(sources);

    }

    public void setMiddleName(String middleName, @Nullable String source) {
        mMiddleName = middleName;

        ArrayList<String> sources = new ArrayList<>();
        if (source != null)
            sources.add(source);
        mPropertiesMetaData.getMiddleNameMetaData().setSource(sources);
    }

    public void setPhones(ArrayList<LabeledValue<String>> phones, @NonNull ArrayList<String> source) {
        mPhones = phones;
        mPropertiesMetaData.getPhonesMetaData().setSource(source);
    }

    /**
     * Null or empty input stores null rather than an empty list. Otherwise the list is copied with
     * duplicates removed, keeping the first occurrence of each key and value pair and the original
     * order.
     */
    public void setSocialNetworks(@Nullable ArrayList<LabeledValue.SourcedValueBuilder> socialNetworks)
    {
        if (socialNetworks == null || socialNetworks.isEmpty())
        {
            mSocialNetworks = null;
            return;
        }

        final HashSet<Pair<?, ?>> existingSocialNetworkTypes = new HashSet<>();
        ArrayList<LabeledValue.SourcedValueBuilder> dedupedList = new ArrayList<>();

        for (LabeledValue.SourcedValueBuilder es : socialNetworks)
        {
            // android.util.Pair compares both members with equals, so two builders with equal key
            // and equal value collide even if they are different objects. For example, [(A,x),
            // (B,y), (A,x)] becomes [(A,x), (B,y)].
            final Pair<?, ?> p = new Pair<>(es.getKey(), es.getValue());
            if (existingSocialNetworkTypes.add(p)) // if add success
            {
                dedupedList.add(es);
            }
        }

        mSocialNetworks = dedupedList;
    }

    /**
     * Stores the URL without touching any metadata; its survival in removeValuesWithoutSources
     * depends on the image entry set by setImageId or setImageUri.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public void setWebsites(ArrayList<LabeledValue<String>> websites, @NonNull ArrayList<String> source) {
        mWebsites = websites;
        mPropertiesMetaData.getWebsitesMetaData().setSource(source);
    }

    /**
     * One PropertyMetaData per tracked property, keyed in JSON by lower-camel names. The image
     * entry is written under "imageId" even though it also governs the image URL and thumbnail.
     */
    public static class PropertiesMetaData implements Serializable {
        private static final long serialVersionUID = 4659071358870173987L;

        /**
         * Any of these fields can be null, either after deserializing JSON that lacks the key or
         * after a remove method. That is why callers go through the lazy getters below rather than
         * reading the fields.
         */
        @SerializedName("lastName")
        private PropertyMetaData mLastNameMetaData;

        @SerializedName("middleName")
        private PropertyMetaData mMiddleNameMetaData;

        @SerializedName("firstName")
        private PropertyMetaData mFirstNameMetaData;

        @SerializedName("addresses")
        private PropertyMetaData mAddressesMetaData;

        @SerializedName("phoneNumbers")
        private PropertyMetaData mPhonesMetaData;

        @SerializedName("emails")
        private PropertyMetaData mEmailsMetaData;

        @SerializedName("urls")
        private PropertyMetaData mWebsitesMetaData;

        @SerializedName("jobTitle")
        private PropertyMetaData mJobTitleMetaData;

        @SerializedName("imageId")
        private PropertyMetaData mImageUriMetaData;

        @SerializedName("company")
        private PropertyMetaData mCompanyMetaData;

        @SerializedName("birthdate")
        private PropertyMetaData mBirthdayMetaData;

        @SerializedName("suffix")
        private PropertyMetaData mSuffixMetaData;

        /**
         * Creates, stores and returns an empty entry the first time it is read while null, so
         * repeated calls return the same object and writes through it persist.
         */
        public PropertyMetaData getAddressesMetaData() {
            if (mAddressesMetaData == null)
                return (mAddressesMetaData = new PropertyMetaData());

            return mAddressesMetaData;
        }

        public PropertyMetaData getBirthdayMetaData() {
            if (mBirthdayMetaData == null)
                return (mBirthdayMetaData = new PropertyMetaData());

            return mBirthdayMetaData;
        }

        public PropertyMetaData getCompanyMetaData() {
            if (mCompanyMetaData == null)
                return (mCompanyMetaData = new PropertyMetaData());

            return mCompanyMetaData;
        }

        public PropertyMetaData getEmailsMetaData() {
            if (mEmailsMetaData == null)
                return (mEmailsMetaData = new PropertyMetaData());

            return mEmailsMetaData;
        }

        public PropertyMetaData getFirstNameMetaData() {
            if (mFirstNameMetaData== null)
                return (mFirstNameMetaData = new PropertyMetaData());

            return mFirstNameMetaData;
        }

        public PropertyMetaData getImageUriMetaData() {
            if (mImageUriMetaData == null)
                return (mImageUriMetaData = new PropertyMetaData());

            return mImageUriMetaData;
        }

        public PropertyMetaData getJobTitleMetaData() {
            if (mJobTitleMetaData == null)
                return (mJobTitleMetaData = new PropertyMetaData());

            return mJobTitleMetaData;
        }

        public PropertyMetaData getLastNameMetaData() {
            if (mLastNameMetaData == null)
                return (mLastNameMetaData = new PropertyMetaData());

            return mLastNameMetaData;
        }

        public PropertyMetaData getMiddleNameMetaData() {
            if (mMiddleNameMetaData == null)
                return (mMiddleNameMetaData = new PropertyMetaData());

            return mMiddleNameMetaData;
        }

        public PropertyMetaData getPhonesMetaData() {
            if (mPhonesMetaData == null)
                return (mPhonesMetaData = new PropertyMetaData());

            return mPhonesMetaData;
        }

        public PropertyMetaData getSuffixMetaData() {
            if (mSuffixMetaData == null)
                return (mSuffixMetaData = new PropertyMetaData());

            return mSuffixMetaData;
        }

        public PropertyMetaData getWebsitesMetaData() {
            if (mWebsitesMetaData == null)
                return (mWebsitesMetaData = new PropertyMetaData());

            return mWebsitesMetaData;
        }

        /**
         * Only the single-value properties have setters; list properties and the suffix are
         * changed only through setSource on the object their getter returns.
         */
        public void setBirthdayMetaData(PropertyMetaData birthdayMetaData) {
            mBirthdayMetaData = birthdayMetaData;
        }

        public void setCompanyMetaData(PropertyMetaData companyMetaData) {
            mCompanyMetaData = companyMetaData;
        }

        public void setFirstNameMetaData(PropertyMetaData firstNameMetaData) {
            mFirstNameMetaData = firstNameMetaData;
        }

        public void setImageUriMetaData(PropertyMetaData imageUriMetaData) {
            mImageUriMetaData = imageUriMetaData;
        }

        public void setJobTitleMetaData(PropertyMetaData jobTitleMetaData) {
            mJobTitleMetaData = jobTitleMetaData;
        }

        public void setLastNameMetaData(PropertyMetaData lastNameMetaData) {
            mLastNameMetaData = lastNameMetaData;
        }

        public void setMiddleNameMetaData(PropertyMetaData middleNameMetaData) {
            mMiddleNameMetaData = middleNameMetaData;
        }
    }

    /**
     * Keeps a property's sources as integers, while the public getter and setter work on strings.
     */
    public static class PropertyMetaData implements Serializable {
        private static final long serialVersionUID = 503462575455837957L;

        @SerializedName("sources")
        private ArrayList<Integer> mSources;
        @SerializedName("deletedProperties")
        private ArrayList<String> mDeletedProperties;

        /**
         * Returns null only when no sources were ever set. The call also strips null entries from
         * the stored list in place, so it changes state, and it returns a fresh string list each
         * time, so editing the result does not affect the stored sources.
         */
        @Nullable
        public ArrayList<String> getSources() {
            if (mSources == null)
                return null;

            //filter null values from source
            mSources.removeAll(Collections.singleton(null));

            ArrayList<String> strings = new ArrayList<>();
            for (Integer source : mSources) {
                strings.add(Integer.toString(source));
            }

            return strings;
        }

        /**
         * Replaces rather than appends: the stored list is rebuilt from the argument. For example,
         * ["7", null, "12"] leaves the caller's list as ["7","12"] and stores [7, 12].
         */
        public void setSource(@NonNull ArrayList<String> source) {
            source.removeAll(Collections.singleton(null)); //filter null values from source

            mSources = new ArrayList<>();
            for (String sourceStr : source) {
                mSources.add(Integer.valueOf(sourceStr));
            }
        }

        /**
         * Labels each source with the SocialNetworkType looked up from its string form. For
         * example, stored sources [3, 5] print as "sources:{3=<type>,5=<type>}", where <type> is
         * whatever the lookup returns. A null list prints "{}".
         */
        @Override
        @NonNull
        public String toString() {
            if (mSources == null)
                return "{}";

            StringBuilder b = new StringBuilder();
            for(Integer sourceInt: mSources) {
                if (sourceInt == null)
                    continue;
                String source = Integer.toString(sourceInt);

                SocialNetworkType type = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(source);

                // The first source opens the "sources:{" prefix and each later source is preceded
                // by a comma; null entries are skipped before reaching here, so they never add a
                // separator.
                if (0 == b.length()) {
                    b.append("sources:{");
                    b.append(source);
                    b.append("=");
                    b.append(type);
                } else {
                    b.append(",");
                    b.append(source);
                    b.append("=");
                    b.append(type);
                }
            }
            b.append("}");

            return b.toString();
        }
    }

}
