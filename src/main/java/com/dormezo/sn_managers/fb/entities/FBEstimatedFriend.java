package com.dormezo.sn_managers.fb.entities;

/**
 * Plain holder of name, image and ID values. It is not Serializable, and no getter falls back to
 * another field.
 */
public class FBEstimatedFriend {

	private String mFirstName;
	private String mFullName;
	private String mLastName;
	private String mMiddleName;
	private String mSmallImageUrl;
	/**
	 * There is no equals or hashCode, so two instances with the same uid are still distinct.
	 */
	private String mUid;

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return mFullName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * @return the middleName
	 */
	public String getMiddleName() {
		return mMiddleName;
	}

	/**
	 * @return the smallImageUrl
	 */
	public String getSmallImageUrl() {
		return mSmallImageUrl;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	/**
	 * @param fullName
	 *            the fullName to set
	 */
	public void setFullName(String fullName) {
		mFullName = fullName;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	/**
	 * @param middleName
	 *            the middleName to set
	 */
	public void setMiddleName(String middleName) {
		mMiddleName = middleName;
	}

	/**
	 * @param smallImageUrl
	 *            the smallImageUrl to set
	 */
	public void setSmallImageUrl(String smallImageUrl) {
		mSmallImageUrl = smallImageUrl;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		mUid = uid;
	}

}
