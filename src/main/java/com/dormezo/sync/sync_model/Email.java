/*
 * Email address with a type. equals and hashCode both work on the trimmed address, ignore case and
 * leave out the type, so two Emails that differ only in case, surrounding spaces or type count as
 * equal.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.utils.types.EmailTypeUtils;

import java.io.Serializable;

public class Email implements Serializable {
	private static final long serialVersionUID = -933819494294517245L;

	@SerializedName("type")
	private EmailTypeUtils.EmailType mType;
	@SerializedName("address")
	private String mAddress;

	public Email(@NonNull EmailTypeUtils.EmailType emailType, @NonNull String emailAddress) {
		mType = emailType;
		mAddress = emailAddress;
	}

	/**
	 * Marked nullable although the constructor takes a non-null address, since setAddress accepts
	 * any value.
	 */
	@Nullable
	public String getAddress() {
		return mAddress;
	}

	public EmailTypeUtils.EmailType getType() {
		return mType;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setType(EmailTypeUtils.EmailType emailType) {
		mType = emailType;
	}

	@NonNull
	@Override
	public String toString() {
		// Gives Object's default text of class name and identity hash, so the address does not
		// appear in the result.
		return super.toString();
	}

	/**
	 * Compares the trimmed email addresses, ignoring case.
	 *
	 * @param email the email to compare with
	 * @return true if email addresses are equals
	 */
	@Override
	public boolean equals(Object email) {
		if (!(email instanceof Email)) return false;

		Email thatEmail = (Email) email;
		if (mAddress != null && thatEmail.getAddress() != null) {
			return mAddress.trim().equalsIgnoreCase(thatEmail.getAddress().trim());
		} else if (mAddress == null && thatEmail.getAddress() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Hashes the trimmed address text, ignoring case. Returns 0 when the address is null.
	 */
	@Override
	public int hashCode() {
		if (mAddress != null) {
			String address = mAddress.trim();
			int hash = 0;
			// Steps by code point, advancing by Character.charCount so a surrogate pair folds as
			// one value. For "A@b": 97, then 31 * 97 + 64 = 3071, then 31 * 3071 + 98 = 95299.
			for (int i = 0; i < address.length(); ) {
				int codePoint = address.codePointAt(i);
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codePoint));
				i += Character.charCount(codePoint);
			}
			return hash;
		}
		return 0;
	}
}
