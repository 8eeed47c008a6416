/*
 * Serializable holder for one VK user's profile fields, with plain getters and setters and a copy
 * constructor used by the current-user and friend subclasses. Every field starts null or false
 * except gender, which starts as NOT_SPECIFIED so callers get a value even when no gender code was
 * mapped.
 */
package com.dormezo.sn_managers.vk.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;
import java.util.Date;

public class VKUser implements Serializable, ISMSNUser {

	public enum VKGender {
		NOT_SPECIFIED,
		FEMALE,
		MALE
	}

	/**
	 * Changing this value makes Java deserialization reject objects written with the old one. Each
	 * subclass declares its own value of 1.
	 */
	private static final long serialVersionUID = 1L;

	private String mId;
	private String mFirstName;
	private String mLastName;
	private String mSmallImageUrl;
	private String mBigImageUrl;
	private String mCountryName;
	private String mCityName;
	private VKGender mGender = VKGender.NOT_SPECIFIED;
	private Date mBirthDate;
	/**
	 * Set by the assembler from its isFriend argument, not from the response data.
	 */
	private boolean mIsFriend;
	private String mCompany;

	public String getBigImageUrl() {
		return mBigImageUrl;
	}

	public Date getBirthDate() {
		return mBirthDate;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getCompany() {
		return mCompany;
	}

	public String getCountryName() {
		return mCountryName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public VKGender getGender() {
		return mGender;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getSmallImageUrl() {
		return mSmallImageUrl;
	}

	public String getUid() {
		return mId;
	}

	@Override
	public boolean isFriend() {
		return mIsFriend;
	}

	public void setBigImageUrl(String bigImageUrl) {
		mBigImageUrl = bigImageUrl;
	}

	public void setBirthDate(Date birthDate) {
		mBirthDate = birthDate;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public void setCountryName(String countryName) {
		mCountryName = countryName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setFriend(boolean isFriend) {
		mIsFriend = isFriend;
	}

	public void setGender(VKGender gender) {
		mGender = gender;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		mSmallImageUrl = smallImageUrl;
	}

	public void setUid(String id) {
		mId = id;
	}

	@Override
	@NonNull
	public String toString() {
		// The text lists the identity, name, image, location, gender and birth date fields, but
		// leaves out mIsFriend and mCompany.
		return "VKCurrentUser [mId=" + mId + ", mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallImageUrl=" + mSmallImageUrl
				+ ", mBigImageUrl=" + mBigImageUrl + ", mCountryName=" + mCountryName + ", mCityName=" + mCityName + ", mGender=" + mGender
				+ ", mBirthDate=" + mBirthDate + "]";
	}

	/**
	 * No-argument constructor used by VKUserDataAssembler, which then fills the fields through the
	 * setters.
	 */
	public VKUser() {
	}

	/**
	 * mIsFriend is copied along with the other fields. The
	 * Date object is shared with the source, not cloned.
	 */
	public VKUser(@NonNull VKUser user) {
		// Copying goes through the setters in turn, so all eleven fields carry over, gender and
		// company included.
		setUid(user.getUid());
		setFirstName(user.getFirstName());
		setLastName(user.getLastName());
		setSmallImageUrl(user.getSmallImageUrl());
		setBigImageUrl(user.getBigImageUrl());
		setCountryName(user.getCountryName());
		setCityName(user.getCityName());
		setGender(user.getGender());
		setBirthDate(user.getBirthDate());
		setCompany(user.getCompany());
		setFriend(user.isFriend());
	}
}
