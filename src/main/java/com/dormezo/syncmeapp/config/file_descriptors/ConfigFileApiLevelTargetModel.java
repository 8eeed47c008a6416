/*
 * Gson model for one entry of "app_configs", pairing an API level string with its configuration
 * block. Gson fills the fields from the keys named in the annotations. A missing key leaves its
 * field null.
 */
package com.dormezo.syncmeapp.config.file_descriptors;

import com.google.gson.annotations.SerializedName;

public class ConfigFileApiLevelTargetModel {
    @SerializedName("api_level")
    String mApiLevel;

    @SerializedName("api_level_configs")
    ConfigFileConfigurationsContentModel mConfigFileConfigurationsContentModel;

    /**
     * Gson creates instances through this no-argument constructor, so fields stay null until their
     * keys are read.
     */
    public ConfigFileApiLevelTargetModel() {
    }

    //**************************************************************************************
    // Public API
    //**************************************************************************************
    public String getApiLevel() {
        // Kept as the raw string from the JSON, with no numeric parsing.
        return mApiLevel;
    }

    public ConfigFileConfigurationsContentModel getConfigFileConfigurationsContentModel() {
        return mConfigFileConfigurationsContentModel;
    }

    @Override
    public String toString() {
        return "ConfigFileApiLevelTargetModel [mApiLevel=" + mApiLevel + ", mConfigFileConfigurationsContentModel=" + mConfigFileConfigurationsContentModel + "]";
    }
}
