/*
 * Reply to an upload-URL request, giving the target URL, the file name and the form parameters to
 * post with it, on top of the common reply fields inherited from BaseDCResponse.
 */
package com.dormezo.web_services.smartcloud.debug.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse
import com.dormezo.web_services.responses.DCAmazonPostParams

data class DCGetUrlForUploadResponse(
        @SerializedName("url") val url: String,
        @SerializedName("file_name") val fileName: String,
        @SerializedName("post_params") val postParams: DCAmazonPostParams
) : BaseDCResponse()
