/*
 * Holds one postal address (street, city, state, country and a type) that Gson reads and writes by
 * the serialized names and that Java serialization can store. equals compares the four text parts
 * after passing each through StringUtils2.replaceNonLetters with an empty replacement and trimming
 * it, ignoring case. hashCode feeds each part through normalizedHash, which applies the same
 * normalisation, so equal addresses hash alike. The type takes part in neither.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.google.gson.annotations.SerializedName;
import com.dormezo.utils.types.AddressTypeUtils;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = -6231920612927440517L;

	/**
	 * Private behind getType and setType, unlike the four public final text parts, so it is the
	 * only field here that can change after construction.
	 */
	@SerializedName("type")
	private AddressTypeUtils.AddressType mAddressType;
	@SerializedName("street")
	@Nullable
	public final String street;
	@SerializedName("city")
	@Nullable
	public final String city;
	@SerializedName("state")
	@Nullable
	public final String state;
	@SerializedName("country")
	@Nullable
	public final String country;

	public Address(@Nullable String street, @Nullable String city, @Nullable String state, @Nullable String country, final AddressTypeUtils.AddressType addressType) {
		this.street = street;
		this.city = city;
		this.state = state;
		this.country = country;
		setType(addressType);
	}

	public AddressTypeUtils.AddressType getType() {
		return mAddressType;
	}

	public void setType(AddressTypeUtils.AddressType addressType) {
		mAddressType = addressType;
	}

	@Override
	public boolean equals(Object address) {
		if (!(address instanceof Address)) return false;

		Address that = (Address) address;

		boolean equal = true;

		// A part that is null on one side only ends the comparison at once; a part that is null on
		// both sides counts as a match.
		if ((this.street == null && that.street != null) || (this.street != null && that.street == null))
			return false;
		if (this.street != null)
			equal &= StringUtils2.replaceNonLetters(this.street, "", false).trim().equalsIgnoreCase(StringUtils2.replaceNonLetters(that.street, "", false).trim());

		if ((this.city == null && that.city != null) || (this.city != null && that.city == null))
			return false;
		if (this.city != null)
			equal &= StringUtils2.replaceNonLetters(this.city, "", false).trim().equalsIgnoreCase(StringUtils2.replaceNonLetters(that.city, "", false).trim());

		if ((this.state == null && that.state != null) || (this.state != null && that.state == null))
			return false;
		if (this.state != null)
			equal &= StringUtils2.replaceNonLetters(this.state, "", false).trim().equalsIgnoreCase(StringUtils2.replaceNonLetters(that.state, "", false).trim());

		if ((this.country == null && that.country != null) || (this.country != null && that.country == null))
			return false;
		if (this.country != null)
			equal &= StringUtils2.replaceNonLetters(this.country, "", false).trim().equalsIgnoreCase(StringUtils2.replaceNonLetters(that.country, "", false).trim());

		// equal is only ever ANDed, so any one part that differs after normalisation makes the
		// result false.
		return equal;
	}

	/**
	 * Each part has its own weight, so the same text in different parts adds up differently. For
	 * example, street "a" alone gives 97 * 11 = 1067. The sum wraps on overflow. Each part is
	 * normalised as in equals and hashed ignoring case; with every part null the sum is zero.
	 */
	@Override
	public int hashCode() {
		int retVal = 0;
		if (street != null) {
			retVal += normalizedHash(street) * 11;
		}
		if (city != null) {
			retVal += normalizedHash(city) * 111;
		}
		if (state != null) {
			retVal += normalizedHash(state) * 1111;
		}
		if (country != null) {
			retVal += normalizedHash(country) * 11111;
		}
		return retVal;
	}

	/**
	 * Works like String.hashCode over the normalised text, folding each char through upper and
	 * then lower case so that chars equalsIgnoreCase treats as equal give the same value. For
	 * "ab": 97, then 31 * 97 + 98 = 3105.
	 */
	private static int normalizedHash(String s) {
		String n = StringUtils2.replaceNonLetters(s, "", false).trim();
		int h = 0;
		for (int i = 0; i < n.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(n.charAt(i)));
		}
		return h;
	}
}
