/*
 * Gson target that unwraps data into a VKGsonSingleIdModel, whose id field also accepts post_id.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A single-id object wrapped as {data: ...} (photos.saveWallPhoto).
 */
public class VKGsonSingleIdWrapperModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private VKGsonSingleIdModel mData;

    public VKGsonSingleIdModel getData() {
        // Null when the reply has no data key.
        return mData;
    }
}
