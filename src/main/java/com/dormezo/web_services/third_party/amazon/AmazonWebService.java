/*
 * Declares two Amazon S3 calls. One is a GET of a fixed JSON file listing in-app products. The
 * other is a multipart image upload whose text parts carry the key, ACL, access key id, content
 * type, policy and signature, with the destination URL passed on each call.
 */
package com.dormezo.web_services.third_party.amazon;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.third_party.amazon.responses.DCInAppProducts;
import com.vrest.annotations.CustomUrl;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Part;
import com.vrest.annotations.PartType;
import com.vrest.annotations.Path;
import com.vrest.annotations.Url;

import java.io.File;

public interface AmazonWebService
{

    @WorkerThread
    @HttpRequestMethod(HttpMethod.GET)
    @Path(value = "https://s3.amazonaws.com/callerapp-misc/mobile/android/inapp_products.json", isFull = true)
    DCInAppProducts getInAppProducts() throws Exception;

    /**
     * CustomUrl together with the Url parameter supplies the destination on each call. All text
     * parts come before the file part, which S3 form POST uploads require, since fields after the
     * file are ignored.
     */
    @CustomUrl
    @HttpRequestMethod(HttpMethod.MULTIPART)
    void upload(@Part(name = "acl", type = PartType.TEXT) String acl,
                @Part(name = "key", type = PartType.TEXT) String key,
                @Part(name = "AWSAccessKeyId", type = PartType.TEXT) String AWSAccessKeyId,
                @Part(name = "Content-Type", type = PartType.TEXT) String contentType,
                @Part(name = "Policy", type = PartType.TEXT) String policy,
                @Part(name = "Signature", type = PartType.TEXT) String signature,
                @Part(name = "file", type = PartType.IMAGE) File imageFile,
                @Url String customUrl)
            throws Exception;
}
