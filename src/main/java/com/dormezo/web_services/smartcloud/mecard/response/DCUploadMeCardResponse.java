/*
 * Gson fills the URLs of the uploaded image and of its thumbnail from "image_url" and
 * "thumbnail_url".
 */
package com.dormezo.web_services.smartcloud.mecard.response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCUploadMeCardResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("thumbnail_url")
    private String mThumbnailUrl;

    @SerializedName("image_url")
    private String mImageUrl;

    /**
     * Marked Nullable because a reply without the key leaves the field null.
     */
    @Nullable
    public String getUploadedThumbnailUrl() {
        return mThumbnailUrl;
    }

    @Nullable
    public String getUploadedImageUrl() {
        return mImageUrl;
    }
}
