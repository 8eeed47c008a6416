/*
 * Copies parsed Gson user models onto FBUser entities for subclasses of the generic network data
 * assembler. Subclasses call assembleUserDetailsModel to fill names, email, gender, ids, links and
 * image URLs, assembleImageModel to set the large picture separately, and convertDevices to map
 * device entries. Each method writes straight onto the FBUser it is given and returns nothing but
 * the device list.
 */
package com.dormezo.sn_managers.fb.assemblers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.sn_managers.base.assemblers.SMSNNetworkDataAssembler;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sn_managers.fb.gson_models.FBGsonCoverImage;
import com.dormezo.sn_managers.fb.gson_models.FBGsonDeviceModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserImageModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserModel;
import com.dormezo.utils.NamesHelper;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class FBUserDataAssembler<T extends Serializable> extends SMSNNetworkDataAssembler<T> {

    protected void assembleImageModel(@NonNull FBUser fbUser, @Nullable FBGsonUserImageModel imageModel) {
        // A null model, null data or a silhouette image all set the big image URL to null, so the
        // field only ever holds a real picture URL.
        fbUser.setBigImageUrl((imageModel != null && imageModel.getData() != null && !imageModel.getData().isSilhouette()) ? imageModel.getData().getImageUrl() : null);
    }

    protected void assembleUserDetailsModel(FBUser fbUser, FBGsonUserModel fbGsonUser) {
        // A null Gson user leaves fbUser untouched.
        if (fbGsonUser != null) {
            fbUser.setDevices(convertDevices(fbGsonUser.getDevices()));
            fbUser.setEmail(fbGsonUser.getEmail());
            fbUser.setFirstName(fbGsonUser.getFirstName());
            fbUser.setMiddleName(fbGsonUser.getMiddleName());
            fbUser.setLastName(fbGsonUser.getLastName());

            // When the full name is empty, it is rebuilt from first, middle and last name through
            // NamesHelper; otherwise the provided full name is used as is.
            if (StringUtils2.isEmpty(fbGsonUser.getFullName()))
                fbUser.setFullName(NamesHelper.getFullName(fbGsonUser.getFirstName(), fbGsonUser.getMiddleName(), fbGsonUser.getLastName()));
            else
                fbUser.setFullName(fbGsonUser.getFullName());

            fbUser.setGender(fbGsonUser.getGender());

            // The small image is only replaced when the model has one; a silhouette sets it to
            // null.
            if (fbGsonUser.getSmallImage() != null)
                fbUser.setSmallImageUrl(fbGsonUser.getSmallImage().getData().isSilhouette() ? null : fbGsonUser.getSmallImage().getData().getImageUrl());

            fbUser.setUid(fbGsonUser.getUid());

            FBGsonCoverImage coverImage = fbGsonUser.getCoverImage();
            // Without a cover image the cover URL already on fbUser is kept.
            if (coverImage != null) {
                fbUser.setCoverImageUrl(coverImage.getCoverImageUrl());
            }
            fbUser.setProfileLink(fbGsonUser.getLink());
        }
    }

    protected ArrayList<FBUser.Device> convertDevices(ArrayList<FBGsonDeviceModel> gsonDevices) {
        // Null input gives null rather than an empty list; an empty input gives an empty list, and
        // otherwise there is one Device per entry in the same order.
        if (gsonDevices == null) return null;

        ArrayList<FBUser.Device> devices = new ArrayList<>();
        for (FBGsonDeviceModel gsonDevice : gsonDevices)
            devices.add(new FBUser.Device(gsonDevice.getOS(), gsonDevice.getHardware()));

        return devices;
    }

}
