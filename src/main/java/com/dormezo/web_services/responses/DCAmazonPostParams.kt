/*
 * Holds the form fields for a POST upload to Amazon S3. Each field is serialized under the exact
 * name S3 expects, such as AWSAccessKeyId and Content-Type, so the annotations must keep those
 * spellings.
 */
package com.dormezo.web_services.responses

import com.google.gson.annotations.SerializedName

data class DCAmazonPostParams(
        @SerializedName("acl")
        val acl: String,
        @SerializedName("AWSAccessKeyId")
        val awsAccessKeyId: String,
        @SerializedName("key")
        val key: String,
        @SerializedName("policy")
        val policy: String,
        @SerializedName("signature")
        val signature: String,
        @SerializedName("Content-Type")
        val contentType: String
)
