/*
 * Gson model of a Graph user as the friends and single-user requests return it. Plain profile
 * fields map to strings as the JSON gives them, birthday included. The picture, cover and devices
 * fields map to nested models. Any field the JSON omits stays null, except installed, which then
 * reads as false.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.io.Serializable;

/** A Graph user as the friends and ids requests return it. */
public class FBGsonUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The Graph "id" is stored here as uid, while FBGsonIdNameModel stores the same key as id.
     */
    @SerializedName("id")
    private String uid;

    @SerializedName("name")
    private String fullName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("middle_name")
    private String middleName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("link")
    private String link;

    @SerializedName("website")
    private String website;

    @SerializedName("installed")
    private boolean installed;

    /**
     * The "picture" object; its address sits under getData in FBGsonUserImageModel.
     */
    @SerializedName("picture")
    private FBGsonUserImageModel smallImage;

    @SerializedName("cover")
    private FBGsonCoverImage coverImage;

    /**
     * Null when the JSON has no "devices" list; otherwise it holds one entry per device.
     */
    @SerializedName("devices")
    private ArrayList<FBGsonDeviceModel> devices;

    public String getUid() {
        return uid;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLink() {
        return link;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isInstalled() {
        return installed;
    }

    public FBGsonUserImageModel getSmallImage() {
        return smallImage;
    }

    public FBGsonCoverImage getCoverImage() {
        return coverImage;
    }

    public ArrayList<FBGsonDeviceModel> getDevices() {
        return devices;
    }
}
