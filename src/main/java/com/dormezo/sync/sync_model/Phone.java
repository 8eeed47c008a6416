package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dormezo.utils.types.PhoneTypeUtils;

import java.io.Serializable;

/**
 * Phone number with a type. Only the number decides equality.
 */
public class Phone implements Serializable{
	private static final long serialVersionUID = 5058929345562081201L;

	@SerializedName("number")
	private String mNumber;
	@SerializedName("type")
	private PhoneTypeUtils.PhoneType mPhoneType;
	
	public Phone(String number, PhoneTypeUtils.PhoneType phoneType) {
		mNumber = number;
		mPhoneType = phoneType;
	}
	
	public String getNumber() {
		return mNumber;
	}

	public PhoneTypeUtils.PhoneType getType() {
		return mPhoneType;
	}
	
	public void setPhoneNumber(String number) {
		mNumber = number;
	}
	
	public void setPhoneType(PhoneTypeUtils.PhoneType phoneType) {
		mPhoneType = phoneType;
	}

	@NonNull
	@Override
	public String toString() {
		return "Phone{" +
			       "mNumber='" + mNumber + '\'' +
			       ", mPhoneType=" + mPhoneType +
			       '}';
	}

	/**
	 * Compares the phone numbers using {@link PhoneNumberUtil#isNumberMatch}.
	 *
	 * @param phone the phone to compare with
	 * @return true if phone numbers match
	 */
	@Override
	public boolean equals(Object phone) {
		if (!(phone instanceof Phone)) return false;
		Phone thatPhone = (Phone) phone;
		// Exact, national-number and short national-number matches all count as equal. This lets
		// the same number written with and without a country code match. The type is ignored.
		PhoneNumberUtil.MatchType match = PhoneNumberUtil.getInstance().isNumberMatch(mNumber, thatPhone.getNumber());
		
		return (match != PhoneNumberUtil.MatchType.NO_MATCH && match != PhoneNumberUtil.MatchType.NOT_A_NUMBER);
	}
	
	@Override
	public int hashCode() {
		// Numbers that match in different written forms must share a hash, so every non-null number
		// gets the same hash. Falls back to the identity hash when the number is null.
		if (mNumber != null) {
			return 0;
		}
		return super.hashCode();
	}
}
