package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A number wrapped as {data: ...}, such as the message id of messages.send.
 */
public class VKGsonNumberDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Long mData;
}
