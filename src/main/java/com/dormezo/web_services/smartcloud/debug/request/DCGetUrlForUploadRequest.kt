/*
 * Request body naming the file to upload and its size in bytes.
 */
package com.dormezo.web_services.smartcloud.debug.request

import com.google.gson.annotations.SerializedName

data class DCGetUrlForUploadRequest(
        @SerializedName("file_key") val fileKey: String,
        @SerializedName("content_length") val contentLength: Long)
