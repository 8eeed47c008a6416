/*
 * Holds what the caller-id flow knows about one phone number: the number itself, a name, photo
 * paths, location, social networks, spam and premium data, hints, and flags about where the data
 * came from. Plain getters and setters carry it. The ContactDetails methods map onto the same
 * fields, so the called number doubles as the contact phone number and the thumbnail path as the
 * photo URL. The object is Serializable, and getFormattedGeoLocation keeps a derived location
 * string that setGeoLocation clears.
 */
package com.dormezo.caller_id;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.GeoLocation;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;

import app.contactdetails.ContactDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ICEContact implements Serializable, ContactDetails {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
     * changing it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -744696373995875051L;

    private String addressBookName;

    private String mCalledNumber;
    private String mContactName;
    private String mContactPhotoPath;
    private String mContactPhotoThumbnailPath;
    private int mContactPhotoThumbnailResId;
    private GeoLocation mGeoLocation;
    /**
     * Cache for getFormattedGeoLocation, derived from mGeoLocation; it must be cleared whenever
     * the location changes.
     */
    private String mFormattedGeoLocation;
    private ArrayList<SocialNetwork> mSocialNetworks;
    private boolean mIsFetchedFromDB;
    private boolean mIsBigSpammer;
    private boolean mIsDeviceContact;
    private boolean mIsRetryFetchRequired;
    private boolean mIsNameSuggested;
    private int mReportedAsSpam;
    private DCPremiumMetadataResponse mPremiumMetadata;

    private String mContactKey;
    /** Short tags the caller-id server gives a number (shown on the after-call screen, used as ad keywords). */
    private ArrayList<String> mHints;

    public String getAddressBookName() {
        return addressBookName;
    }

    /**
     * Builds a new one-element list with the called number on every call, so the list holds null
     * when no number is set, and editing it changes nothing here.
     */
    @NonNull
    public ArrayList<String> getAllPhones() {
        ArrayList<String> result = new ArrayList<>();
        result.add(mCalledNumber);
        return result;
    }

    public String getCalledNumber() {
        return mCalledNumber;
    }

    @Override
    public String getContactKey() {
        return mContactKey;
    }

    @Nullable
    public String getContactName() {
        return mContactName;
    }

    @Override
    public String getContactPhoneNumber() {
        return mCalledNumber;
    }

    public int getContactPhotoThumbnailResId() {
        return mContactPhotoThumbnailResId;
    }

    /**
     * Reads the same field as getPhotoThumbnailPath; the full-size path from setPhotoPath is not
     * used for the URL.
     */
    @Override
    public String getContactPhotoUrl() {
        return mContactPhotoThumbnailPath;
    }

    /**
     * Joins country and then region with a comma and space and stores the result: country "US"
     * with region "CA" gives "US, CA", region alone gives "CA", and neither gives an empty string.
     */
    @Nullable
    public String getFormattedGeoLocation() {
        if (StringUtils2.isEmpty(mFormattedGeoLocation)) {
            GeoLocation geoLocation = getGeoLocation();
            if (geoLocation == null) {
                return null;
            }

            String country = geoLocation.country;
            String state = geoLocation.region;

            StringBuilder sb = new StringBuilder();
            if (country != null) sb.append(country);
            if (state != null) sb.append(sb.length() > 0 ? ", " : "").append(state);
            mFormattedGeoLocation = sb.toString();
        }

        return mFormattedGeoLocation;
    }

    @Override
    public String getFullName() {
        return mContactName;
    }

    public GeoLocation getGeoLocation() {
        return mGeoLocation;
    }

    /**
     * Every instance reports the same id "0", so the id cannot tell two contacts apart.
     */
    @Override
    public String getId() {
        return "0";
    }

    @Nullable
    public String getPhotoPath() {
        return mContactPhotoPath;
    }

    @Nullable
    public String getPhotoThumbnailPath() {
        return mContactPhotoThumbnailPath;
    }

    /**
     * Returns the stored list itself, so changes made through it reach this object, unlike
     * setHints, which stores a copy.
     */
    public List<String> getHints() {
        return mHints;
    }

    public void setHints(@Nullable List<String> hints) {
        // Copies the caller's list so later edits to it do not reach this object; null clears the
        // hints.
        mHints = hints == null ? null : new ArrayList<>(hints);
    }

    @Nullable
    public DCPremiumMetadataResponse getPremiumMetadata() {
        return mPremiumMetadata;
    }

    public int getReportedAsSpam() {
        return mReportedAsSpam;
    }

    public List<SocialNetwork> getSocialNetworks() {
        return mSocialNetworks;
    }

    public boolean isBigSpammer() {
        return mIsBigSpammer;
    }

    public boolean isDeviceContact() {
        return mIsDeviceContact;
    }

    public boolean isFetchedFromDB() {
        return mIsFetchedFromDB;
    }

    public boolean isNameSuggested() {
        return mIsNameSuggested;
    }

    public boolean isRetryFetchRequired() {
        return mIsRetryFetchRequired;
    }

    public void setAddressBookName(String addressBookName) {
        this.addressBookName = addressBookName;
    }

    public void setCalledNumber(String calledNumber) {
        mCalledNumber = calledNumber;
    }

    public void setContactKey(String contactKey) {
        mContactKey = contactKey;
    }

    public void setContactName(@Nullable String contactName) {
        mContactName = contactName;
    }

    public void setContactPhotoThumbnail(String contactPhotoThumbnailPath) {
        mContactPhotoThumbnailPath = contactPhotoThumbnailPath;
    }

    public void setContactPhotoThumbnailResId(int contactPhotoThumbnailResId) {
        mContactPhotoThumbnailResId = contactPhotoThumbnailResId;
    }

    public void setFetchedFromDB(boolean fetchedFromDB) {
        mIsFetchedFromDB = fetchedFromDB;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        mGeoLocation = geoLocation;
        // Clears the cached formatted string so the next getFormattedGeoLocation call rebuilds it
        // from the new location.
        mFormattedGeoLocation = null;
    }

    public void setIsBigSpammer(boolean isBigSpammer) {
        this.mIsBigSpammer = isBigSpammer;
    }

    public void setIsDeviceContact(boolean isDeviceContact) {
        mIsDeviceContact = isDeviceContact;
    }

    public void setIsNameSuggested(boolean isNameSuggested) {
        mIsNameSuggested = isNameSuggested;
    }

    public void setIsRetryFetchRequired(boolean retryFetchRequired) {
        mIsRetryFetchRequired = retryFetchRequired;
    }

    public void setPhotoPath(@Nullable String contactPhotoPath) {
        mContactPhotoPath = contactPhotoPath;
    }

    public void setPremiumMetadata(DCPremiumMetadataResponse premiumMetadata) {
        mPremiumMetadata = premiumMetadata;
    }

    public void setReportedAsSpam(int reportedAsSpam) {
        mReportedAsSpam = reportedAsSpam;
    }

    /**
     * Stores a copy of the list, or null for a null list; getSocialNetworks hands out the stored
     * copy itself.
     */
    public void setSocialNetworks(List<SocialNetwork> socialNetworks) {
        if (socialNetworks == null) {
            mSocialNetworks = null;
        } else {
            mSocialNetworks = new ArrayList<>(socialNetworks);
        }
    }
}
