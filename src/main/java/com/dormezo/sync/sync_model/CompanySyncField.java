/*
 * Sync field of type COMPANY that holds a company name. isEquals needs the other field to be a
 * CompanySyncField with the same name, and isBetterThan always returns false.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CompanySyncField extends SyncField {
	private static final long serialVersionUID = -3347806261161539687L;

	@SerializedName("company")
	private String mCompany;

	public CompanySyncField() {
	}

	public CompanySyncField(boolean isPremium, DataSource sourceType, String company) {
		super(isPremium, sourceType);
		mCompany = company;
	}

	public String getCompany() {
		return mCompany;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.COMPANY;
	}

	@Override
	public boolean isEquals(SyncField syncField) {
		// A null argument or any other field type gives false before the cast.
		if (!(syncField instanceof CompanySyncField)) return false;
		CompanySyncField that = (CompanySyncField) syncField;
		String thatCompany = that.getCompany();
		// The comparison is exact and case-sensitive, so "Abc" and "abc" differ. A null name
		// matches only a null name.
		if (this.mCompany != null) return this.mCompany.equals(thatCompany);
		return thatCompany == null;
	}

	@Override
	public boolean isBetterThan(SyncField syncField) {
		return false;
	}

	@NotNull
	@Override
	public String toString() {
		return "CompanySyncField{" +
			       "mCompany='" + mCompany + '\'' +
			       '}';
	}
}
