package com.dormezo.web_services.smartcloud.experiments.requests;

import com.google.gson.annotations.SerializedName;

/** An experiment the device already takes part in, as sent to get_experiments. */
public class DCCurrentExperiment {
    @SerializedName("id")
    public String mId;

    @SerializedName("tag")
    public String mTag;

    @SerializedName("variant_id")
    public int variantId;

    @SerializedName("version")
    public int version;
}
