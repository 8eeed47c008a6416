package com.dormezo.web_services.third_party.vk;

import androidx.annotation.WorkerThread;

import app.http.HttpMethod;
import com.dormezo.web_services.third_party.vk.response.DCPostToWallResponse;
import com.vrest.annotations.CustomUrl;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Part;
import com.vrest.annotations.PartType;
import com.vrest.annotations.Url;

import java.io.File;

/**
 * VK photo upload: the photo goes as a multipart "photo" part to the upload URL VK handed out.
 */
public interface VKWebService {
    @WorkerThread
    @CustomUrl
    @HttpRequestMethod(HttpMethod.MULTIPART)
    DCPostToWallResponse postToWall(@Url String uploadUrl, @Part(name = "photo", type = PartType.IMAGE) File photo) throws Exception;
}
