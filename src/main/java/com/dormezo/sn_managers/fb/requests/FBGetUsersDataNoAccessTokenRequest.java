/*
 * Fetches profile pictures at two sizes for a list of user ids through the Facebook service of
 * ThirdPartyServicesFacade. execute cuts the ids into groups of 50 and runs each group on a
 * short-lived pool of one or two threads. Each group makes one call for small pictures and one for
 * big pictures, then builds an FBUser per id with FBUserNoAccessTokenAssembler. Users from all
 * groups collect in a shared list whose order depends on which group finishes first, and execute
 * blocks until the pool has ended.
 */
package com.dormezo.sn_managers.fb.requests;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dormezo.sn_managers.fb.assemblers.FBUserNoAccessTokenAssembler;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserImageModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonUserModel;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.web_services.third_party.ThirdPartyServicesFacade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FBGetUsersDataNoAccessTokenRequest {
    private final int NUM_OF_REQUESTS_IN_BATCH = 50;

    private List<String> mUserIds;
    private int mSmallPhotoSize;
    private int mBigPhotoSize;

    public FBGetUsersDataNoAccessTokenRequest(List<String> userIds, int smallPhotoSize, int bigPhotoSize) {
        this.mUserIds = userIds;
        this.mSmallPhotoSize = smallPhotoSize;
        this.mBigPhotoSize = bigPhotoSize;
    }

    public List<FBUser> execute() {
        // The copy-on-write list lets both pool threads add users at the same time.
        final CopyOnWriteArrayList<FBUser> results = new CopyOnWriteArrayList<>();
        final Gson gson = new Gson();

        // The thread count is min(2, max(1, n / 50)): 30 ids give 1 thread, 120 give 2, and any
        // larger list is still capped at 2.
        final ExecutorService e = Executors.newFixedThreadPool(Math.min(2, Math.max(1, mUserIds.size()/NUM_OF_REQUESTS_IN_BATCH)));
        // This is the ceiling of n / 50: 120 ids give 2 + 1 = 3 groups, 100 give exactly 2, and an
        // empty list gives 0, so no task runs and an empty list is returned.
        int batchesCount = mUserIds.size()/NUM_OF_REQUESTS_IN_BATCH + ((mUserIds.size() % NUM_OF_REQUESTS_IN_BATCH == 0) ? 0 : 1);
        for (int i = 0; i < batchesCount; i++) {
            final int batchIndex = i;
            e.execute(new Runnable() {
                @Override
                public void run() {
                    int indexes = batchIndex * NUM_OF_REQUESTS_IN_BATCH;
                    // Group i covers ids from i * 50 to either 50 further or the end of the list,
                    // whichever is smaller; a group is never empty because the count rounds up
                    // only when there is a remainder.
                    List<String> smallBatchIdsList = mUserIds.subList(indexes, Math.min(mUserIds.size(), indexes + NUM_OF_REQUESTS_IN_BATCH));

                    StringBuilder user_ids_smallPic_ParamsStringBuilder = new StringBuilder();
                    StringBuilder user_ids_bigPic_ParamsStringBuilder = new StringBuilder();

                    // Joins all but the last id with commas and appends the last id after the
                    // loop, so the query has no trailing comma, such as "a,b,c" followed by the
                    // fields part.
                    for (String uid : smallBatchIdsList.subList(0, smallBatchIdsList.size() - 1)) {
                        user_ids_smallPic_ParamsStringBuilder.append(uid + ",");
                        user_ids_bigPic_ParamsStringBuilder.append(uid + ",");
                    }

                    user_ids_smallPic_ParamsStringBuilder.append(smallBatchIdsList.get(smallBatchIdsList.size() - 1));
                    user_ids_bigPic_ParamsStringBuilder.append(smallBatchIdsList.get(smallBatchIdsList.size() - 1));

                    // Both queries ask only for the picture field, with width and height set to
                    // the same size, such as picture.width(100).height(100) for size 100.
                    user_ids_smallPic_ParamsStringBuilder.append(String.format("&fields=picture.width(%s).height(%s)", mSmallPhotoSize, mSmallPhotoSize));
                    user_ids_bigPic_ParamsStringBuilder.append(String.format("&fields=picture.width(%s).height(%s)", mBigPhotoSize, mBigPhotoSize));

                    try {
                        String strRes = ThirdPartyServicesFacade.INSTANCE.getFacebookService().getDataForIds(user_ids_smallPic_ParamsStringBuilder.toString());
                        JSONObject objs = new JSONObject(strRes);

                        String strBigRes = ThirdPartyServicesFacade.INSTANCE.getFacebookService().getDataForIds(user_ids_bigPic_ParamsStringBuilder.toString());
                        JSONObject objBig = new JSONObject(strBigRes);

                        // Every id must appear as a key in both responses; an id missing from
                        // either throws inside this inner try, and only that user is dropped.
                        for (String uid : smallBatchIdsList) {
                            try {
                                Object jSmallPicData = objs.get(uid);
                                FBGsonUserModel userModel = gson.fromJson(jSmallPicData.toString(), FBGsonUserModel.class);

                                FBNoAccessTokenBigPhotoResponse bigPicResponse = gson.fromJson(objBig.get(uid).toString(), FBNoAccessTokenBigPhotoResponse.class);

                                FBUser fbUser = new FBUser();
                                // The assembler gets the small-picture model and the big picture
                                // parsed separately; the uid is then set from the requested id.
                                new FBUserNoAccessTokenAssembler(fbUser, userModel, bigPicResponse != null ? bigPicResponse.picture : null).assemble();
                                fbUser.setUid(uid);
                                results.add(fbUser);
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure in either call, or in parsing a whole response, drops every
                        // user of this group but leaves the other groups unaffected.
                        ErrorLogger.log(ex);
                    }
                }
            });
        }

        e.shutdown();
        try {
            // Waits with no practical time limit for all queued groups; an interruption is logged,
            // and whatever users have been collected so far are returned.
            e.awaitTermination(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            ErrorLogger.log(ex);
        }

        return results;
    }

    public static class FBNoAccessTokenBigPhotoResponse {
        @SerializedName("picture")
        public FBGsonUserImageModel picture;
    }
}
