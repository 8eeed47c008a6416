/*
 * Carries one contact's synced values as a Gson-mapped bean: single objects for photo, company,
 * job title and birthdate, and lists for emails, addresses, phones and websites. Every getter and
 * setter is tagged through SyncDataGet or SyncDataSet with the SyncFieldType it serves, so each of
 * the eight types has exactly one tagged getter and one tagged setter. No field is initialised, so
 * each getter returns null until its setter runs or the value is deserialized.
 */
package com.dormezo.sync.sync_model;

import com.google.gson.annotations.SerializedName;
import com.dormezo.annotations.SyncDataGet;
import com.dormezo.annotations.SyncDataSet;

import java.io.Serializable;
import java.util.List;

public class SyncFieldsContainer implements Serializable {

    private static final long serialVersionUID = -2387333779014697474L;
    @SerializedName("bigPhoto")
    private PhotoSyncField mBigPhotoSyncData;

    @SerializedName("company")
    private CompanySyncField mCompanySyncField;

    @SerializedName("jobTitle")
    private JobTitleSyncField mJobTitleSyncField;

    @SerializedName("birthdate")
    private BirthdateSyncField mBirthdate;

    /**
     * The setters below store the list reference they get, so later changes the caller makes to
     * that list show up here.
     */
    @SerializedName("emails")
    private List<EmailSyncField> mEmails;

    @SerializedName("addresses")
    private List<AddressSyncField> mAddresses;

    @SerializedName("phones")
    private List<PhoneSyncField> mPhones;

    @SerializedName("websites")
    private List<WebsiteSyncField> mWebsites;

    /**
     * Adding a field type means adding a getter and setter pair tagged the same way, as every
     * existing type has.
     */
    @SyncDataGet(syncField = SyncFieldType.ADDRESS)
    public List<AddressSyncField> getAddresses() {
        return mAddresses;
    }

    @SyncDataGet(syncField = SyncFieldType.PHOTO)
    public PhotoSyncField getBigPhoto() {
        return mBigPhotoSyncData;
    }

    @SyncDataGet(syncField = SyncFieldType.BIRTHDATE)
    public BirthdateSyncField getBirthdate() {
        return mBirthdate;
    }

    @SyncDataGet(syncField = SyncFieldType.COMPANY)
    public CompanySyncField getCompany() {
        return mCompanySyncField;
    }

    @SyncDataGet(syncField = SyncFieldType.EMAIL)
    public List<EmailSyncField> getEmails() {
        return mEmails;
    }

    @SyncDataGet(syncField = SyncFieldType.JOB_TITLE)
    public JobTitleSyncField getJobTitle() {
        return mJobTitleSyncField;
    }

    @SyncDataGet(syncField = SyncFieldType.PHONE)
    public List<PhoneSyncField> getPhones() {
        return mPhones;
    }

    @SyncDataGet(syncField = SyncFieldType.WEBSITE)
    public List<WebsiteSyncField> getWebsites() {
        return mWebsites;
    }

    @SyncDataSet(syncField = SyncFieldType.ADDRESS)
    public void setAddresses(List<AddressSyncField> addresses) {
        mAddresses = addresses;
    }

    /**
     * Carries the PHOTO tag although its JSON key is bigPhoto; the tag, not the name, ties it to
     * the type.
     */
    @SyncDataSet(syncField = SyncFieldType.PHOTO)
    public void setBigPhoto(PhotoSyncField bigPhotoSyncData) {
        mBigPhotoSyncData = bigPhotoSyncData;
    }

    @SyncDataSet(syncField = SyncFieldType.BIRTHDATE)
    public void setBirthdate(BirthdateSyncField birthdate) {
        mBirthdate = birthdate;
    }

    @SyncDataSet(syncField = SyncFieldType.COMPANY)
    public void setCompany(CompanySyncField companySyncField) {
        mCompanySyncField = companySyncField;
    }

    @SyncDataSet(syncField = SyncFieldType.EMAIL)
    public void setEmails(List<EmailSyncField> emails) {
        mEmails = emails;
    }

    @SyncDataSet(syncField = SyncFieldType.JOB_TITLE)
    public void setJobTitle(JobTitleSyncField jobTitleSyncField) {
        mJobTitleSyncField = jobTitleSyncField;
    }

    @SyncDataSet(syncField = SyncFieldType.PHONE)
    public void setPhones(List<PhoneSyncField> phones) {
        mPhones = phones;
    }

    /**
     * Like the other setters, it performs no null check and no copy.
     */
    @SyncDataSet(syncField = SyncFieldType.WEBSITE)
    public void setWebsites(List<WebsiteSyncField> websites) {
        mWebsites = websites;
    }
}
