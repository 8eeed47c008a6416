/*
 * Models a theme list response, where the data array is read into DCTheme entries that each point
 * at DCResource images with size, format and type.
 */
package com.dormezo.web_services.smartcloud.themes.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse

class DCGetThemesResponse : BaseDCResponse() {

    /**
     * Initialised to an empty list, so a response that omits data leaves themes empty rather than
     * null.
     */
    @SerializedName("data")
    val themes = arrayListOf<DCTheme>()

    /**
     * Each theme has one thumbnail, one full resource and any number of previews, all in the same
     * DCResource shape.
     */
    data class DCTheme(
            @field:SerializedName("theme_id") val themeId: String,
            @field:SerializedName("title") val title: String,
            @field:SerializedName("category") val category: String,
            @field:SerializedName("is_premium") val isPremium: Boolean,
            @field:SerializedName("thumbnail") val thumbnail: DCResource,
            @field:SerializedName("preview") val previews: List<DCResource>,
            @field:SerializedName("full") val full: DCResource)


    data class DCResource(
            @field:SerializedName("url") val url: String,
            @field:SerializedName("width") val width: Int,
            @field:SerializedName("height") val height: Int,
            @field:SerializedName("format") val format: String,
            @field:SerializedName("type") val type: String)
}
