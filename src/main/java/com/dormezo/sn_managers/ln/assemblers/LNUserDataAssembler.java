/*
 * Builds an LNUser from the Gson profile model, copying names and the small picture directly and
 * filling the big picture, public id and job only when the nested parts are present.
 */
package com.dormezo.sn_managers.ln.assemblers;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sn_managers.ln.gson_models.LNGsonPositionModel;
import com.dormezo.sn_managers.ln.gson_models.LNGsonUserModel;
import com.dormezo.syncmecore.utils.StringUtils;

public class LNUserDataAssembler extends LNNetworkDataAssembler<LNUser> {

    private LNGsonUserModel mLNGsonUserModel;

    /**
     * With this constructor, setLNGsonUserModel must run before assemble, which dereferences the
     * model without a check.
     */
    public LNUserDataAssembler() {
    }

    public void setLNGsonUserModel(@NonNull LNGsonUserModel lnGsonUserModel) {
        mLNGsonUserModel = lnGsonUserModel;
    }

    public LNUserDataAssembler(@NonNull LNGsonUserModel gsonMeModel) {
        this.mLNGsonUserModel = gsonMeModel;
    }

    @NonNull
    @Override
    public LNUser assemble() {
        LNUser lnUser = new LNUser();
        lnUser.setSmallPictureUrl(mLNGsonUserModel.getSmallPictureUrl());
        // Only the first picture URL is used; a missing list, empty list or null first entry
        // leaves the big picture unset.
        if (mLNGsonUserModel.getPictureUrls() != null && mLNGsonUserModel.getPictureUrls().getValues() != null && !mLNGsonUserModel.getPictureUrls().getValues().isEmpty() && mLNGsonUserModel.getPictureUrls().getValues().get(0) != null)
            lnUser.setBigPictureUrl(mLNGsonUserModel.getPictureUrls().getValues().get(0));
        lnUser.setFirstName(mLNGsonUserModel.getFirstName());
        lnUser.setLastName(mLNGsonUserModel.getLastName());

        if (mLNGsonUserModel.getSiteStandardProfileRequest() != null && !StringUtils.isEmpty(mLNGsonUserModel.getSiteStandardProfileRequest().getUrl())) {
            Uri id = Uri.parse(mLNGsonUserModel.getSiteStandardProfileRequest().getUrl());
            // The public id is the id query parameter of the profile URL, so a URL ending in
            // ?id=42&trk=x yields 42; without that parameter it is null.
            String uId = id.getQueryParameter("id");
            lnUser.setPublicUid(uId);
        }

        if (mLNGsonUserModel.getPositions() != null && mLNGsonUserModel.getPositions().getValues() != null && !mLNGsonUserModel.getPositions().getValues().isEmpty() && mLNGsonUserModel.getPositions().getValues().get(0) != null) {
            // Only the first position is read; a position without a company gives a job with a
            // null company name.
            LNGsonPositionModel positionModel = mLNGsonUserModel.getPositions().getValues().get(0);

            String jobTitle = positionModel.getTitle();
            String jobCompany = positionModel.getCompany() == null ? null : positionModel.getCompany().getName();

            lnUser.setUserJob(new LNUser.LNUserJob(jobTitle, jobCompany));
        }
        return lnUser;
    }

}
