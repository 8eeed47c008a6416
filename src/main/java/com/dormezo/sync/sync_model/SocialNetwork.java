/*
 * Holds one person's profile on a social network: name parts, ids, gender, user name, profile and
 * thumbnail URLs, a friend flag and an API level. These sit on top of the sync fields inherited
 * from SyncFieldsContainer, and the class supplies SocialNetworkWebpageDetails from them. equals
 * and hashCode treat the id plus the network type as identity. For Google Plus entries the entity
 * type picks which id counts as the social network id. getFullName builds a display name and
 * caches it.
 */
package com.dormezo.sync.sync_model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.general.enums.Gender;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.gp.entities.GPUserHeader;
import com.dormezo.utils.NamesHelper;

import org.jetbrains.annotations.NotNull;

import socialprofile.SocialNetworkWebpageDetails;

public class SocialNetwork extends SyncFieldsContainer implements SocialNetworkWebpageDetails {
	private static final long serialVersionUID = 1L;

	private SocialNetworkType mNetworkType;

	private String mFirstName;
	private String mMiddleName;
	private String mLastName;
	private String mFullName;
	private String mThumbnail;
	/**
	 * Profile id. Together with the network type it defines equality, and for Google Plus it is
	 * the reported id only for PROFILE entities.
	 */
	private String mId;
	private Gender mGender;
	private String mUserName;
	private String mProfileUrl;
	private boolean mIsFriend;
	private int mAPILevel;

	//google plus...
	private String mInternalId;
	/**
	 * Chooses between mId and mInternalId in getSocialNetworkId and drives isProfile.
	 */
	private GPUserHeader.Type mEntityType;
	/**
	 * Written by setLastDataUpdateTimestamp and read through getDeviceInsertTimestamp.
	 */
	private long mDeviceInsertTimestamp;

	public SocialNetwork() {
	}

	/**
	 * Compare two social network objects.
	 *
	 * @param socialNetworkObj the social network object to compare
	 * @return true if both social networks have the same ID and the same social network type
	 */
	@Override
	public boolean equals(Object socialNetworkObj) {
		if (!(socialNetworkObj instanceof SocialNetwork)) return false;

		SocialNetwork thatSocialNetwork = (SocialNetwork) socialNetworkObj;
		// TextUtils.equals treats two null ids as equal, so two entries without ids match when
		// their types are the same.
		return TextUtils.equals(mId, thatSocialNetwork.getUId()) && mNetworkType == thatSocialNetwork.getType();
	}

	@Override
	public int getAPILevel() {
		return mAPILevel;
	}

	public long getDeviceInsertTimestamp() {
		return mDeviceInsertTimestamp;
	}

	public GPUserHeader.Type getEntityType() {
		return mEntityType;
	}

	@Override
	@Nullable
	public String getFirstName() {
		return mFirstName;
	}

	@NonNull
	public String getFullName() {
		// The first computed name is cached here and returned from then on, so later calls to the
		// name setters do not change it. toString also calls this method and so fills the cache.
		if (mFullName != null) return mFullName;

		String fullName = NamesHelper.getFullName(getFirstName(), getMiddleName(), getLastName());
		// Falls back to the user name when StringUtils2.isEmpty reports the joined name parts
		// empty, and to "" when the user name is null too, so the result is never null.
		if (StringUtils2.isEmpty(fullName)) {
			fullName = mUserName;
		}

		if (fullName == null) {
			fullName = "";
		}

		mFullName = fullName;

		return mFullName;
	}

	public Gender getGender() {
		return mGender;
	}

	public String getInternalId() {
		return mInternalId;
	}

	@Override
	@Nullable
	public String getLastName() {
		return mLastName;
	}

	@Override
	@Nullable
	public String getMiddleName() {
		return mMiddleName;
	}

	public String getProfileUrl() {
		return mProfileUrl;
	}

	@Override
	@Nullable
	public String getSmallImageUrl() {
		return mThumbnail;
	}

	@Override
	public String getSocialNetworkId() {
		if (mNetworkType == SocialNetworkType.GOOGLE_PLUS) {
			// Google Plus only: a PROFILE entity reports mId, and any other entity type, null
			// included, reports mInternalId. Every other network reports mId.
			return mEntityType == GPUserHeader.Type.PROFILE ? mId : mInternalId;
		}
		return mId;
	}

	@Nullable
	@Override
	public String getSocialNetworkProfileUrl() {
		return mProfileUrl;
	}

	@Override
	public String getSocialNetworkTypeStr() {
		// The type must be set first; a null type throws NullPointerException here.
		return mNetworkType.getSocialNetworkTypeStr();
	}

	@Nullable
	@Override
	public String getSocialNetworkUserName() {
		return mUserName;
	}

	@Nullable
	public String getThumbnail() {
		// Returns the same field as getSmallImageUrl.
		return mThumbnail;
	}

	public SocialNetworkType getType() {
		return mNetworkType;
	}

	public String getUId() {
		return mId;
	}

	public String getUserName() {
		return mUserName;
	}

	@Override
	public int hashCode() {
		// Uses the id, then the network type when the id is null, matching equals.
		if (mId != null) {
			return mId.hashCode();
		}
		return mNetworkType != null ? mNetworkType.hashCode() : 0;
	}

	public boolean isFriend() {
		return mIsFriend;
	}

	@Override
	public boolean isProfile() {
		// Looks only at the entity type, not the network type.
		return mEntityType == GPUserHeader.Type.PROFILE;
	}

	public void setAPILevel(int APILevel) {
		mAPILevel = APILevel;
	}

	public void setEntityType(GPUserHeader.Type entityType) {
		mEntityType = entityType;
	}

	public void setFirstName(@Nullable String firstName) {
		mFirstName = firstName;
	}

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public void setId(@Nullable String id) {
		mId = id;
	}

	public void setInternalId(String internalId) {
		mInternalId = internalId;
	}

	public void setIsFriend(boolean isFriend) {
		mIsFriend = isFriend;
	}

	public void setLastDataUpdateTimestamp(long lastDataUpdateTimestamp) {
		mDeviceInsertTimestamp = lastDataUpdateTimestamp;
	}

	public void setLastName(@Nullable String lastName) {
		mLastName = lastName;
	}

	public void setMiddleName(@Nullable String middleName) {
		mMiddleName = middleName;
	}

	public void setProfileUrl(String profileUrl) {
		mProfileUrl = profileUrl;
	}

	public void setThumbnail(@Nullable String thumbnail) {
		mThumbnail = thumbnail;
	}

	public void setType(SocialNetworkType networkType) {
		mNetworkType = networkType;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	@Override
	public void setBigPhoto(PhotoSyncField bigPhoto) {
		super.setBigPhoto(bigPhoto);
	}

	@NotNull
	@Override
	public String toString() {
		return "SocialNetwork{" +
			       "mNetworkType=" + mNetworkType +
			       ", mFullName='" + getFullName() + '\'' +
			       ", mEntityType=" + mEntityType +
			       '}';
	}
}
