/*
 * Posts a message with one photo to the signed-in user's VK wall. postMessageAndPhotoOnWall first
 * calls uploadPhotoToServer, which asks VK for a wall upload URL, sends the file there through the
 * third-party web service and saves the upload to get a photo id. It then posts the message with
 * that photo attached. A failure during upload is logged, yields null, and the post is skipped.
 */
package com.dormezo.sn_managers.vk.helpers;

import com.dormezo.sn_managers.vk.gson_models.VKGsonSingleIdModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonWallUploadServerModel;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetWallUploadServer;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestPostOnWall;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestSaveWallPhoto;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetWallUploadServer;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseSaveWallPhoto;
import com.dormezo.web_services.third_party.ThirdPartyServicesFacade;
import com.dormezo.web_services.third_party.vk.response.DCPostToWallResponse;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;

import app.prefs.AppPreferences;

import logging.Logger;

public class VKManagerWallPostHelper {

    /**
     * Blocks on VKRequestManager; the returned model carries the URL the file is sent to.
     */
    private VKGsonWallUploadServerModel photosGetWallUploadServer() {
        VKRequestGetWallUploadServer vkRequestGetWallUploadServer = new VKRequestGetWallUploadServer();
        VKResponseGetWallUploadServer vkResponseGetWallUploadServer = (VKResponseGetWallUploadServer) VKRequestManager.INSTANCE.executeAndWait(vkRequestGetWallUploadServer);
        return vkResponseGetWallUploadServer.getData();
    }

    private VKGsonSingleIdModel saveWallPhoto(String server, String rawPhoto, String hash, Long userId, Long groupId) throws IOException, JSONException {
        VKRequestSaveWallPhoto vkRequestSaveWallPhoto = new VKRequestSaveWallPhoto(server, stringify(rawPhoto), hash, userId);
        VKResponseSaveWallPhoto vkResponseSaveWallPhoto = (VKResponseSaveWallPhoto) VKRequestManager.INSTANCE.executeAndWait(vkRequestSaveWallPhoto);
        return vkResponseSaveWallPhoto.getData().getData();
    }

    /**
     * Escapes with Java string rules and wraps the result in double quotes, so a value a"b becomes
     * "a\"b" and can be embedded as a string literal.
     */
    private String stringify(String photo) {
        String photoEscaped = StringEscapeUtils.escapeJava(photo);
        return "\"" + photoEscaped + "\"";
    }

    public void postMessageAndPhotoOnWall(String message, String filePath, String caption) {
        long currentUserId = AppPreferences.instance.getVkUserId();

        //upload the photo to server
        VKGsonSingleIdModel vkGsonSingleIdModel = uploadPhotoToServer(filePath, currentUserId);
        if (vkGsonSingleIdModel == null) {
            Logger.logError("Unable to Upload photo to VK user wall");
            return;
        }

        //post message + photo to wall
        String attachments = "photo" + AppPreferences.instance.getVkUserId() + "_" + vkGsonSingleIdModel.getId() + "," + StringEscapeUtils.escapeJava(caption);
        VKRequestPostOnWall vkRequestPostOnWall = new VKRequestPostOnWall(message, attachments);
        VKRequestManager.INSTANCE.executeAndWait(vkRequestPostOnWall);
    }

    /**
     * Catches every exception from the three steps, including one caused by a null model from any
     * step, and returns null instead.
     */
    private VKGsonSingleIdModel uploadPhotoToServer(String filePath, long currentUserId) {
        try {
            //get photos.getWallUploadServer
            VKGsonWallUploadServerModel uploadServerModel = photosGetWallUploadServer();
            String uploadUrl = uploadServerModel.getUploadUrl();

            //upload photo to vk server
            DCPostToWallResponse response = ThirdPartyServicesFacade.INSTANCE.getVKWebService().postToWall(uploadUrl, new File(filePath));

            return saveWallPhoto(response.getServer(), response.getPhoto(), response.getHash(), currentUserId, null);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return null;
    }
}
