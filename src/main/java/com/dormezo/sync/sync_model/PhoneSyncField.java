/*
 * Sync field of type PHONE that wraps a Phone; the two-argument constructor leaves the phone null.
 * isEquals relies on Phone.equals, which asks libphonenumber's isNumberMatch and accepts any
 * result other than NO_MATCH or NOT_A_NUMBER. The same number written in different forms can
 * therefore match.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class PhoneSyncField extends SyncField {
	private static final long serialVersionUID = -7719359037476544395L;

	@SerializedName("phone")
	private Phone mPhone;

	public PhoneSyncField() {
	}

	public PhoneSyncField(boolean isPremium, DataSource sourceType) {
		super(isPremium, sourceType);
	}

	public PhoneSyncField(boolean isPremium, DataSource sourceType, Phone phone) {
		super(isPremium, sourceType);
		mPhone = phone;
	}

	public Phone getPhone() {
		return mPhone;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.PHONE;
	}

	@Override
	public boolean isEquals(SyncField syncField) {
		if (!(syncField instanceof PhoneSyncField)) return false;
		PhoneSyncField that = (PhoneSyncField) syncField;
		Phone thatPhone = that.getPhone();
		if (this.mPhone != null) return this.mPhone.equals(thatPhone);
		// A null phone matches only another field whose phone is also null.
		return thatPhone == null;
	}

	@Override
	public boolean isBetterThan(SyncField syncField) {
		return false;
	}

	@NotNull
	@Override
	public String toString() {
		return "PhoneSyncField{" +
			       "mPhone=" + mPhone +
			       '}';
	}
}
