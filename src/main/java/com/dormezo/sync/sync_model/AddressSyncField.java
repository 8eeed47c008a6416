/*
 * Wraps a nullable Address as a sync field of type ADDRESS. isEquals defers to Address.equals, and
 * isBetterThan ranks two fields that isEquals matches by how many address parts each fills, using
 * calculateScore.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddressSyncField extends SyncField {
	private static final long serialVersionUID = -8286548674530412369L;

	@SerializedName("address")
	@Nullable
	public Address address;

	public AddressSyncField() {
	}

	public AddressSyncField(boolean isPremium, @NonNull DataSource sourceType, @Nullable Address address) {
		super(isPremium, sourceType);
		this.address = address;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.ADDRESS;
	}

	@Override
	public boolean isEquals(@Nullable SyncField syncField) {
		if (!(syncField instanceof AddressSyncField)) return false;
		AddressSyncField that = (AddressSyncField) syncField;
		// A null address matches only another null address; Address.equals returns false when
		// that.address is null.
		if (this.address != null) return this.address.equals(that.address);
		return that.address == null;
	}

	@Override
	public boolean isBetterThan(@Nullable SyncField syncField) {
		if (!(syncField instanceof AddressSyncField)) return false;
		if (!isEquals(syncField)) return false;

		final AddressSyncField that = (AddressSyncField) syncField;
		// Both addresses must be non-null. The score comparison is strict, so equal scores give
		// false.
		if (address == null || that.address == null) return false;
		return calculateScore(address) > calculateScore(that.address);
	}

	/**
	 * Country, city and street add 30 each and state adds 10, so a full address scores 100 and one
	 * with every part null scores 0.
	 */
	private int calculateScore(final Address address) {
		int score = 0;
		if (address.country != null) score += 30;
		if (address.city != null) score += 30;
		if (address.street != null) score += 30;
		if (address.state != null) score += 10;
		return score;
	}

	@NotNull
	@Override
	public String toString() {
		return "AddressSyncField{" +
			       "address=" + address +
			       '}';
	}
}
