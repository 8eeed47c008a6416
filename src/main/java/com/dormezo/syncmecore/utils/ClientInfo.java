package com.dormezo.syncmecore.utils;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The device and OS a request comes from, sent along with some server calls. */
public final class ClientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("os_version")
    public final int osVersion;
    @SerializedName("manufacturer")
    public final String manufacturer;
    @SerializedName("model")
    public final String model;

    private ClientInfo() {
        osVersion = Build.VERSION.SDK_INT;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
    }

    public static ClientInfo get() {
        return new ClientInfo();
    }
}
