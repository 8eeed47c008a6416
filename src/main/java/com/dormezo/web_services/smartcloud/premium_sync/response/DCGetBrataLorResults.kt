/*
 * Models the JSON body of the premium image response: an optional data object holding a count and
 * two optional lists of images.
 */
package com.dormezo.web_services.smartcloud.premium_sync.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse

data class DCGetBrataLorResults(@field:SerializedName("data") val data: Data?) : BaseDCResponse() {

    data class Data(
            @field:SerializedName("count") val count: Int,
            @field:SerializedName("sample_images") val sampleImages: List<Image>?,
            @field:SerializedName("image_list") val imageList: List<Image>?) {

        /**
         * Each image records the phone it belongs to, while its name and url may be absent from
         * the JSON.
         */
        data class Image(
                @field:SerializedName("name") val name: String?,
                @field:SerializedName("phone") val phone: String,
                @field:SerializedName("url") val url: String?)
    }
}
