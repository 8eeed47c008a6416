/*
 * Gson model for the top of the configuration JSON, holding a file version and a list of
 * per-market targets. Each target holds per-API-level entries, and each of those holds a
 * configurations content block.
 */
package com.dormezo.syncmeapp.config.file_descriptors;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigFileRootModel {
    /**
     * Boxed, so a file without "file_version" yields null here rather than 0.
     */
    @SerializedName("file_version")
    Long mFileVersion;

    @SerializedName("configs")
    ArrayList<ConfigFileAppMarketTargetModel> mConfigs;

    public ConfigFileRootModel() {
    }

    @Override
    public String toString() {
        return "ConfigFileRootModel [mFileVersion=" + mFileVersion + ", mConfigs=" + mConfigs + "]";
    }

    //**************************************************************************************
    // Public API
    //**************************************************************************************
    public Long getFileVersion() {
        return mFileVersion;
    }

    /**
     * Returns the deserialized list directly, or null when the "configs" key is absent.
     */
    public ArrayList<ConfigFileAppMarketTargetModel> getConfigs() {
        return mConfigs;
    }
}
