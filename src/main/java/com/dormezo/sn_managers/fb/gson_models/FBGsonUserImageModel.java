/*
 * Gson model of a user's picture object. The useful fields sit one level down under data: the
 * image address, whether it is a silhouette, and its width and height as the JSON gives them.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A "picture" field: {data: {url, is_silhouette, ...}}. */
public class FBGsonUserImageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("url")
        private String imageUrl;
        /**
         * These are primitives, so a missing "is_silhouette" reads as false, and a missing width
         * or height reads as 0.
         */
        @SerializedName("is_silhouette")
        private boolean silhouette;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isSilhouette() {
            return silhouette;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
