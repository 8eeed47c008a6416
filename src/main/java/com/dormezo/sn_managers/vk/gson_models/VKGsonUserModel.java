/*
 * Gson target for a VK user. It holds the raw fields, and the getters return them unchanged except
 * the birth date, whose dots become slashes.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A VK user object (users.get / friends.get with fields).
 */
public class VKGsonUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a user object without id deserializes with id 0. The other fields are objects
     * or boxed and stay null when absent.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    /** 1 female, 2 male, 0 not given. */
    @SerializedName("sex")
    private Integer mGenderCode;
    /** "D.M.YYYY" or "D.M" when the year is hidden. */
    @SerializedName("bdate")
    private String mBirthDate;
    /**
     * City, country and occupation are nested objects. Each is null when VK did not send it, so
     * check it before reading its title or name.
     */
    @SerializedName("city")
    private VKGsonIdTitleModel mCity;
    @SerializedName("country")
    private VKGsonIdTitleModel mCountry;
    @SerializedName("photo_100")
    private String mSmallImageUrl;
    @SerializedName("photo_400_orig")
    private String mBigImageUrl;
    @SerializedName("occupation")
    private VKGsonOccupationModel mOccupation;

    public long getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public Integer getGenderCode() {
        return mGenderCode;
    }

    /** The birth date with "/" separators ("21/9/1990" or "21/9"), or null. */
    public String getBirthDate() {
        // Only dots are replaced; the null check keeps a user without bdate from throwing.
        return mBirthDate == null ? null : mBirthDate.replace('.', '/');
    }

    public VKGsonIdTitleModel getCity() {
        return mCity;
    }

    public VKGsonIdTitleModel getCountry() {
        return mCountry;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public VKGsonOccupationModel getOccupation() {
        return mOccupation;
    }
}
