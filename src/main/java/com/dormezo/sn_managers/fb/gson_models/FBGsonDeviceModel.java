/*
 * Gson model of one device listed on a user, with the operating system and hardware strings as the
 * JSON gives them; FBGsonUserModel holds a list of these.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of a user's "devices" field. */
public class FBGsonDeviceModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("os")
    private String os;

    @SerializedName("hardware")
    private String hardware;

    public String getOS() {
        return os;
    }

    public String getHardware() {
        return hardware;
    }
}
