/*
 * Fills a supplied FBUser from parsed user and image models. All three objects are captured at
 * construction. assemble passes that same FBUser through the inherited image step and then the
 * user-details step. It returns that instance rather than a new one, so the caller's reference
 * sees the changes.
 */
package com.dormezo.sn_managers.fb.assemblers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserImageModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserModel;

public class FBUserNoAccessTokenAssembler extends FBUserDataAssembler<FBUser> {
    private final FBUser mFBUser;
    private final FBGsonUserModel mFBGsonUserModel;
    private final FBGsonUserImageModel mFBGsonUserImageModel;

    public FBUserNoAccessTokenAssembler(FBUser fBUser, FBGsonUserModel fBGsonUserModel, FBGsonUserImageModel fBGsonUserImageModel) {
        mFBUser = fBUser;
        mFBGsonUserModel = fBGsonUserModel;
        mFBGsonUserImageModel = fBGsonUserImageModel;
    }

    @Override
    @NonNull
    public FBUser assemble() {
        assembleImageModel(mFBUser, mFBGsonUserImageModel);
        assembleUserDetailsModel(mFBUser, mFBGsonUserModel);

        return mFBUser;
    }
}
