/*
 * Builds FBUser objects from two batch responses, one holding user data and one holding user
 * images, that must list the same users in the same order. The constructor converts every entry of
 * each batch with the inherited transformToFBResponse and stores the results in two parallel
 * lists. assemble then pairs the entries by index and fills each new user through the inherited
 * assembleUserData.
 */
package com.dormezo.sn_managers.fb.assemblers;

import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sn_managers.fb.responses.FBBatchResponse;
import com.dormezo.sn_managers.fb.responses.FBResponse;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUser;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserImage;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class FBUsersListAssembler extends FBUserDataAssembler<ArrayList<FBUser>> {
    /**
     * Main-data responses in batch order; index i must describe the same user as index i of the
     * image list.
     */
    private List<FBResponseGetUser> mFBResponseGetUserList = new ArrayList<>();
    private List<FBResponseGetUserImage> mFBResponseGetUserImageList = new ArrayList<>();

    public FBUsersListAssembler(final FBBatchResponse mainDataBatchResponse, final FBBatchResponse imagesResponse){
        super();
        //first batch - normalize main data
        normalizeMainDataBatch(mainDataBatchResponse);

        //second batch - normalize images data
        normalizeAdditionalDataBatch(imagesResponse);
    }

    private void normalizeMainDataBatch(final FBBatchResponse mainDataBatch){
        for (SMResponse response : mainDataBatch.getResponseList()) {
            // The cast throws ClassCastException if any converted entry is not an
            // FBResponseGetUser, and that exception leaves the constructor.
            mFBResponseGetUserList.add((FBResponseGetUser) transformToFBResponse(response));
        }
    }

    private void normalizeAdditionalDataBatch(final FBBatchResponse additionalDataBatch) {
        for (int i = 0; i < additionalDataBatch.getResponseList().size(); i++) {
            FBResponse response = transformToFBResponse((SMResponse) additionalDataBatch.getResponseList().get(i));
            final FBResponseGetUserImage fbResponseProfilePic = (FBResponseGetUserImage) response;
            mFBResponseGetUserImageList.add(fbResponseProfilePic);
        }
    }

    @Override
    public ArrayList<FBUser> assemble() {
        ArrayList<FBUser> fbUsers = new ArrayList<>();

        for (int i = 0; i < mFBResponseGetUserList.size(); i++) {
            try {
                FBUser fbUser = new FBUser();
                // A user whose pairing or filling throws is logged and left out, which includes
                // the case of an image list shorter than the user list, so the result can hold
                // fewer users than the main batch.
                assembleUserData(fbUser, mFBResponseGetUserList.get(i), mFBResponseGetUserImageList.get(i));
                fbUsers.add(fbUser);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return fbUsers;
    }
}
