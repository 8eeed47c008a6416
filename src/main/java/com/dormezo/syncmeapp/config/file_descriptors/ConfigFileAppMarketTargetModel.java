/*
 * Gson model for one entry of the root "configs" list, pairing an app market version with its list
 * of per-API-level configurations. Fields are filled from the annotated keys and stay null when a
 * key is absent.
 */
package com.dormezo.syncmeapp.config.file_descriptors;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigFileAppMarketTargetModel {
    @SerializedName("app_market_version")
    String mAppMarketVersion;

    @SerializedName("app_configs")
    ArrayList<ConfigFileApiLevelTargetModel> mAppConfigs;

    public ConfigFileAppMarketTargetModel() {
    }

    @Override
    public String toString() {
        return "ConfigFileConfigModel [mAppMarketVersion=" + mAppMarketVersion + ", mAppConfigs=" + mAppConfigs + "]";
    }

    //**************************************************************************************
    // Public API
    //**************************************************************************************
    public String getAppMarketVersion() {
        return mAppMarketVersion;
    }

    /**
     * Returns the deserialized list itself, or null when "app_configs" is missing.
     */
    public ArrayList<ConfigFileApiLevelTargetModel> getAppConfigs() {
        return mAppConfigs;
    }
}
