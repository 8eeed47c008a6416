/*
 * Sync field of type BIRTHDATE that holds one Date. isEquals matches two such fields when both
 * dates are null or Date.equals finds them equal. isBetterThan never ranks one field above
 * another.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class BirthdateSyncField extends SyncField {
	private static final long serialVersionUID = -3402768477926831556L;

	@SerializedName("birthdate")
	private Date mBirthdate;

	public BirthdateSyncField() {
	}

	public BirthdateSyncField(boolean isPremium, DataSource sourceType, Date birthday) {
		super(isPremium, sourceType);
		mBirthdate = birthday;
	}

	public Date getBirthdate() {
		return mBirthdate;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.BIRTHDATE;
	}

	@Override
	public boolean isEquals(SyncField syncField) {
		// A null argument or any other field type gives false before the cast.
		if (!(syncField instanceof BirthdateSyncField)) return false;
		BirthdateSyncField that = (BirthdateSyncField) syncField;
		Date thatBirthday = that.getBirthdate();
		// Date.equals compares the millisecond instant, so two dates on the same day at different
		// times do not match.
		if (this.mBirthdate != null) return this.mBirthdate.equals(thatBirthday);
		return thatBirthday == null;
	}

	@Override
	public boolean isBetterThan(SyncField syncField) {
		return false;
	}

	@NotNull
	@Override
	public String toString() {
		return "BirthdateSyncField{" +
			       "mBirtdate=" + mBirthdate +
			       '}';
	}
}
