package com.dormezo.sn_managers.fb.responses.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Class FBAlbumMetaData.
 */
public class FBAlbumMetaData implements Serializable, Parcelable{

	/** The serialVersionUID */
	private static final long serialVersionUID = 2733422374460913620L;

	/** The Constant CREATOR. */
	public static final Parcelable.Creator<FBAlbumMetaData> CREATOR = new Parcelable.Creator<FBAlbumMetaData>() {

		@Override
		public FBAlbumMetaData createFromParcel(Parcel parcel) {
			// Delegates to the protected Parcel constructor, which reads fields back in write
			// order.
			return new FBAlbumMetaData(parcel);
		}

		@Override
		public FBAlbumMetaData[] newArray(int size) {
			return new FBAlbumMetaData[size];
		}

	};

	// --------------------------------------------------------------------- //
	// Members
	// --------------------------------------------------------------------- //

	/** The id. */
	@SerializedName(value = "id")
	private String mId;

	/** The name. */
	@SerializedName(value = "name")
	private String mName;

	/** The cover photo. */
	@SerializedName(value = "cover_photo")
	private FBCoverPhotoMetaData mCoverPhoto;

	/** The number of photos. */
	@SerializedName(value = "count")
	private int mNumberOfPhotos;

	// --------------------------------------------------------------------- //
	// Ctor's
	// --------------------------------------------------------------------- //
	
	public FBAlbumMetaData() {
		
	}

	// --------------------------------------------------------------------- //
	// Public Methods
	// --------------------------------------------------------------------- //
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Gets the cover photo.
	 *
	 * @return the cover photo
	 */
	public FBCoverPhotoMetaData getCoverPhoto() {
		return mCoverPhoto;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Gets the number of photos.
	 *
	 * @return the number of photos
	 */
	public int getNumberOfPhotos() {
		return mNumberOfPhotos;
	}

	/**
	 * Write order is id, name, cover photo, count. The Parcel constructor reads in the same order,
	 * so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int paramInt) {
		parcel.writeString(mId);
		parcel.writeString(mName);
		// The cover photo goes through Java serialization, so FBCoverPhotoMetaData must stay
		// Serializable and keep a compatible serialVersionUID.
		parcel.writeSerializable(mCoverPhoto);
		parcel.writeInt(mNumberOfPhotos);
	}

	protected FBAlbumMetaData(Parcel in) {
		this.mId = in.readString();
        this.mName = in.readString();
        this.mCoverPhoto = (FBCoverPhotoMetaData) in.readSerializable();
        this.mNumberOfPhotos = in.readInt();
    }
	
	
}
