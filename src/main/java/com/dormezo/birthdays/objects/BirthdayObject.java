/*
 * Holds one person's birthday record, filled either by Gson from the JSON keys named in the
 * annotations or through the setters. It can be passed between Android components as a Parcelable
 * or written with Java serialization, and toBirthdayEntity copies it into the storage entity.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and
 * types, since the Parcel carries no field names.
 */
package com.dormezo.birthdays.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormezo.birthdays.entities.BirthdayEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BirthdayObject implements Serializable, Parcelable {

    /**
     * Android unparcels through this public static field; it hands the Parcel to the protected
     * constructor, which reads the fields back in write order.
     */
    public static final Parcelable.Creator<BirthdayObject> CREATOR = new Parcelable.Creator<BirthdayObject>() {
        @Override
        public BirthdayObject createFromParcel(Parcel source) {
            return new BirthdayObject(source);
        }

        @Override
        public BirthdayObject[] newArray(int size) {
            return new BirthdayObject[size];
        }
    };
    /**
     * Fixed so instances written with Java serialization still read back after the class is
     * recompiled; changing it makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8841087454385551664L;
    @SerializedName("uid")
    private String mUid;
    @SerializedName("network_type")
    private String mNetworkType;
    @SerializedName("birthday")
    private long mBirthday;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("middle_name")
    private String mMiddleName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("phone")
    private String mPhoneNumber;
    @SerializedName("small_pic")
    private String mSmallImageUrl;
    @SerializedName("big_pic")
    private String mBigPhotoUrl;
    private String mContactKey;

    /**
     * Leaves the strings null and the birthday 0 until Gson or the setters fill them.
     */
    public BirthdayObject() {
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Returns 0 because only strings and a long are written, none of them file descriptors.
        return 0;
    }

    public String getBigPhotoUrl() {
        return mBigPhotoUrl;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public String getContactKey() {
        return mContactKey;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Returns mSmallImageUrl, which Gson fills from the small_pic key.
     */
    public String getSmallPhotoUrl() {
        return mSmallImageUrl;
    }

    public String getUid() {
        return mUid;
    }

    public void setBigPhotoUrl(final String bigPhotoUrl) {
        mBigPhotoUrl = bigPhotoUrl;
    }

    public void setBirthday(final long birthday) {
        mBirthday = birthday;
    }

    public void setContactKey(final String phoneNumber) {
        mContactKey = phoneNumber;
    }

    public void setFirstName(final String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(final String lastName) {
        mLastName = lastName;
    }

    public void setMiddleName(final String middleName) {
        mMiddleName = middleName;
    }

    public void setNetworkType(final String networkType) {
        mNetworkType = networkType;
    }

    public void setPhoneNumber(final String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setSmallPhotoUrl(final String smallPhotoUrl) {
        mSmallImageUrl = smallPhotoUrl;
    }

    public void setUid(final String uid) {
        mUid = uid;
    }

    /** The stored row for this birthday; the uid becomes the social id. */
    public BirthdayEntity toBirthdayEntity() {
        // Builds a new entity on each call from every field except mNetworkType.
        BirthdayEntity e = new BirthdayEntity();
        e.setFirstName(mFirstName);
        e.setMiddleName(mMiddleName);
        e.setLastName(mLastName);
        e.setSocialID(mUid);
        e.setBirthdayDate(mBirthday);
        e.setSmallPhotoUrl(mSmallImageUrl);
        e.setBigPhotoUrl(mBigPhotoUrl);
        e.setContactKey(mContactKey);
        e.setPhoneNumber(mPhoneNumber);
        return e;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUid);
        dest.writeString(this.mNetworkType);
        // The birthday is the only long, third in the sequence; the constructor must call readLong
        // at the same point or every later string is misread.
        dest.writeLong(this.mBirthday);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mMiddleName);
        dest.writeString(this.mLastName);
        dest.writeString(this.mPhoneNumber);
        dest.writeString(this.mSmallImageUrl);
        dest.writeString(this.mBigPhotoUrl);
        dest.writeString(this.mContactKey);
    }

    protected BirthdayObject(Parcel in) {
        // Reads in exactly the order writeToParcel writes: uid, network type, birthday, the three
        // name parts, phone, small and big picture, contact key.
        this.mUid = in.readString();
        this.mNetworkType = in.readString();
        this.mBirthday = in.readLong();
        this.mFirstName = in.readString();
        this.mMiddleName = in.readString();
        this.mLastName = in.readString();
        this.mPhoneNumber = in.readString();
        this.mSmallImageUrl = in.readString();
        this.mBigPhotoUrl = in.readString();
        this.mContactKey = in.readString();
    }
}
