/*
 * Sync field of type PHOTO that describes an image by URL, byte size and a CRC byte array.
 * isEquals treats two photos as the same when any one of these clues, present on both sides,
 * agrees. getPhotoFileName supplies the file-name clue from the URL.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PhotoSyncField extends SyncField {
	private static final long serialVersionUID = 6639217128702678875L;

	@SerializedName("url")
	private String mUrl;
	/**
	 * Zero is taken as unknown and is left out of the size comparison in isEquals.
	 */
	@SerializedName("photo_size")
	private long mPhotoSize;
	@SerializedName("crc")
	private byte[] mCRC;

	public PhotoSyncField() {
	}

	public PhotoSyncField(boolean isPremium, DataSource sourceType) {
		super(isPremium, sourceType);
	}

	public PhotoSyncField(boolean isPremium, DataSource dataSource, @NonNull String url) {
		this(isPremium, dataSource);
		mUrl = url;
	}

	public byte[] getCRC() {
		return mCRC;
	}

	/**
	 * Takes the text before the first ".jpg", then the part after its last "/". For
	 * "dir/abc.jpg?s=1" that gives "abc". A URL without "/" gives "", and a null URL gives null.
	 */
	public String getPhotoFileName() {
		String nameAndFormat = StringUtils.substringBefore(mUrl, ".jpg");

		return StringUtils.substringAfterLast(nameAndFormat, "/");
	}

	public long getPhotoSize() {
		return mPhotoSize;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.PHOTO;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	public boolean isBetterThan(SyncField syncField) {
		return false;
	}

	@Override
	public boolean isEquals(@Nullable SyncField syncField) {
		if (syncField == null) return false;
		// The cast has no type check, so a SyncField of another class throws ClassCastException;
		// null is rejected just above.
		PhotoSyncField that = (PhotoSyncField) syncField;

		// Starts false and is only ORed, so a match on any one clue decides, and a clue that is
		// missing or differs never vetoes. For example, "a/x.jpg" and "b/x.jpg" differ by URL, but
		// both give the name "x", so the result is true.
		boolean equal = false;

		// compare URL...
		String thaturl = that.getUrl();
		if (this.mUrl != null && thaturl != null)
			equal |= this.mUrl.equals(thaturl);

		// compare Name
		String photoFileName = getPhotoFileName();
		String thatPhotoFileName = that.getPhotoFileName();
		if (StringUtils.isNotEmpty(photoFileName) && StringUtils.isNotEmpty(thatPhotoFileName))
			equal |= photoFileName.equals(thatPhotoFileName);

		// compare size
		long photoSize = getPhotoSize();
		long thatPhotoSize = that.getPhotoSize();
		if (photoSize != 0 && thatPhotoSize != 0)
			equal |= photoSize == thatPhotoSize;

		// compare CRC
		byte[] thatCRC = that.getCRC();
		if (this.mCRC != null && thatCRC != null)
			equal |= Arrays.equals(this.mCRC, thatCRC);

		return equal;
	}

	public void setCRC(byte[] mCRC) {
		this.mCRC = mCRC;
	}

	public void setPhotoSize(long photoSize) {
		mPhotoSize = photoSize;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@NotNull
	@Override
	public String toString() {
		return "PhotoSyncField{" +
			       "mUrl='" + mUrl + '\'' +
			       ", mPhotoSize=" + mPhotoSize +
			       ", mCRC=" + Arrays.toString(mCRC) +
			       '}';
	}
}
