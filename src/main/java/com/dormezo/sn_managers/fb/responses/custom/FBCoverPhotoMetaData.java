/*
 * Album cover photo metadata holding an id and a name. Gson fills it from JSON through the
 * @SerializedName keys "id" and "name". It moves between Android components either as a
 * Parcelable, through CREATOR and writeToParcel, or through Java serialization.
 */
package com.dormezo.sn_managers.fb.responses.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Class FBCoverPhotoMetaData.
 */
public class FBCoverPhotoMetaData implements Serializable, Parcelable{

	/** The serialVersionUID */
	private static final long serialVersionUID = -4750021777433873705L;

	/** The Constant CREATOR. */
	public static final Parcelable.Creator<FBCoverPhotoMetaData> CREATOR = new Parcelable.Creator<FBCoverPhotoMetaData>() {

		@Override
		public FBCoverPhotoMetaData createFromParcel(Parcel parcel) {
			// Rebuilds an instance with the protected Parcel constructor, which has to read fields
			// in the same order writeToParcel wrote them.
			return new FBCoverPhotoMetaData(parcel);
		}

		@Override
		public FBCoverPhotoMetaData[] newArray(int size) {
			// Supplies typed arrays for Parcel array reads; every entry starts as null.
			return new FBCoverPhotoMetaData[size];
		}

	};
	
	// --------------------------------------------------------------------- //
	// Members
	// --------------------------------------------------------------------- //

	/** The cover photo id. */
	@SerializedName(value = "id")
	private String mCoverPhotoId;

	/** The cover photo name. */
	@SerializedName(value = "name")
	private String mName;

	// --------------------------------------------------------------------- //
	// Ctor's
	// --------------------------------------------------------------------- //
	
	public FBCoverPhotoMetaData() {
		
	}
	
	// --------------------------------------------------------------------- //
	// Public Methods
	// --------------------------------------------------------------------- //
	
	@Override
	public int describeContents() {
		// Nothing written here is a file descriptor, so no content flags are reported.
		return 0;
	}

	/**
	 * Gets the cover photo id.
	 *
	 * @return the cover photo id
	 */
	public String getCoverPhotoId() {
		return mCoverPhotoId;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	@Override
	public void writeToParcel(Parcel parcel, int paramInt) {
		// The name is written before the id, and the Parcel constructor reads them in that same
		// order; reordering only one side swaps the two values.
		parcel.writeString(mName);
		parcel.writeString(mCoverPhotoId);
	}
	
	protected FBCoverPhotoMetaData(Parcel in) {
        this.mName = in.readString();
        this.mCoverPhotoId = in.readString();
    }
	
}
