/*
 * Serializable holder of four lists of parsed Gson models for one user: tagged photos, uploaded
 * photos, statuses and checkins. Each setter stores the list reference it is given and each getter
 * hands that same reference back, so changes made on either side are shared; any list is null
 * until set. Java serialization of this object succeeds only if the contained model types are
 * serializable too.
 */
package com.dormezo.sn_managers.fb.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserPhotosMetaDataModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserCheckinModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserStatusModel;

import java.io.Serializable;
import java.util.ArrayList;

public class FBUserMultiData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<FBGsonGetUserPhotosMetaDataModel> mTaggedPhotos;
	private ArrayList<FBGsonGetUserPhotosMetaDataModel> mUploadedPhotos;
	
	private ArrayList<FBGsonUserStatusModel> mStatuses;
	private ArrayList<FBGsonUserCheckinModel> mCheckins;

	public ArrayList<FBGsonUserCheckinModel> getCheckins() {
		return mCheckins;
	}

	public ArrayList<FBGsonUserStatusModel> getStatuses() {
		return mStatuses;
	}

	public ArrayList<FBGsonGetUserPhotosMetaDataModel> getTaggedPhotos() {
		return mTaggedPhotos;
	}

	public ArrayList<FBGsonGetUserPhotosMetaDataModel> getUploadedPhotos() {
		return mUploadedPhotos;
	}

	public void setCheckins(ArrayList<FBGsonUserCheckinModel> checkins) {
		mCheckins = checkins;
	}

	public void setStatuses(ArrayList<FBGsonUserStatusModel> statuses) {
		mStatuses = statuses;
	}

	public void setTaggedPhotos(ArrayList<FBGsonGetUserPhotosMetaDataModel> taggedPhotos) {
		mTaggedPhotos = taggedPhotos;
	}

	public void setUploadedPhotos(ArrayList<FBGsonGetUserPhotosMetaDataModel> uploadedPhotos) {
		mUploadedPhotos = uploadedPhotos;
	}

    @Override
    public @NonNull String toString() {
        // Prints each list through its own toString; a list that was never set prints as null.
        return "FBUserMultiData [mTaggedPhotos=" + mTaggedPhotos + ", mUploadedPhotos=" + mUploadedPhotos + ", mStatuses=" + mStatuses + ", mCheckins=" + mCheckins + "]";
    }

	
}
