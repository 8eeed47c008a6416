/*
 * Holds one stored birthday record and converts it in two directions: into ContentValues whose
 * keys are the birthdays table's column names, for SQLite inserts, and into a BirthdayObject for
 * the rest of the app. All fields are filled through setters with no checks, so any string may be
 * null and the date defaults to 0.
 */
package com.dormezo.birthdays.entities;

import android.content.ContentValues;

import com.dormezo.birthdays.infrastructure.general.Entity;
import com.dormezo.birthdays.infrastructure.interfaces.IFriendInfoObjectConverter;
import com.dormezo.birthdays.objects.BirthdayObject;
import socialprofile.SocialNetworkTypeBase;

public class BirthdayEntity extends Entity  implements IFriendInfoObjectConverter {
	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getMiddleName() {
		return mMiddleName;
	}

	public void setMiddleName(String middleName) {
		this.mMiddleName = middleName;
	}
	
	private String mLastName;
	private String mMiddleName;
	/**
	 * Written to the SOCIAL_ID column and handed on as the BirthdayObject's uid.
	 */
	private String mSocialID;

	public String getSocialID() {
		return mSocialID;
	}

	public void setSocialID(String socialID) {
		this.mSocialID = socialID;
	}

	public String getSmallPhotoUrl() {
		return mSmallPhotoUrl;
	}

	public void setSmallPhotoUrl(String smallPhotoUrl) {
		this.mSmallPhotoUrl = smallPhotoUrl;
	}

	private String mSmallPhotoUrl;

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	private String mFirstName;

	public long getBirthdayDate() {
		return mBirthdayDate;
	}

	public void setBirthdayDate(long birthdayDate) {
		this.mBirthdayDate = birthdayDate;
	}

	private long mBirthdayDate;
	
	public void setContactKey(String mContactKey) {
		this.mContactKey = mContactKey;
	}

	public String getContactKey() {
		return mContactKey;
	}

	private String mContactKey;

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public void setBigPhotoUrl(String bigPhotoUrl) {
		this.mBigPhotoUrl = bigPhotoUrl;
	}

	public String getBigPhotoUrl() {
		return mBigPhotoUrl;
	}

	private String mPhoneNumber;
	private String mBigPhotoUrl;

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("FIRST_NAME",this.getFirstName());
		values.put("MIDDLE_NAME",this.getMiddleName());
		values.put("LAST_NAME",this.getLastName());
		values.put("SOCIAL_ID",this.getSocialID());
		values.put("BIRTHDAY_DATE",this.getBirthdayDate());
		values.put("SMALLPICTURE_URL",this.getSmallPhotoUrl());
		values.put("CONTACT_KEY",this.getContactKey());
		values.put("PHONE_NUMBER", this.getPhoneNumber());
		values.put("BIG_PICTURE_URL", this.getBigPhotoUrl());
		return values;
	}
	
	@Override
	public BirthdayObject toFriendInfoObject() {
		BirthdayObject bo = new BirthdayObject();
		bo.setFirstName(this.getFirstName());
		bo.setMiddleName(this.getMiddleName());
		bo.setLastName(this.getLastName());
		bo.setUid(this.getSocialID());
		bo.setNetworkType(SocialNetworkTypeBase.FACEBOOK.toString());
		bo.setSmallPhotoUrl(this.getSmallPhotoUrl());
		bo.setBirthday(this.getBirthdayDate());
		bo.setContactKey(this.getContactKey());
		bo.setPhoneNumber(this.getPhoneNumber());
		return bo;
	}
}
