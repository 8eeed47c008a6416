/*
 * Ranks the user's friends by how they appear on photos the user is tagged in.
 * calculateBestFriends fetches metadata for up to PHOTOS_COUNT such photos in one blocking batch
 * and scores every tagged person, commenter and liker into a uid-to-points map. It then sorts that
 * map by value with CollectionUtils and keeps only the uids found in the friend list given to the
 * constructor. The friend map is filled once at construction, and the points map grows as each
 * photo is scored.
 */
package com.dormezo.sn_managers.fb.helpers;

import com.dormezo.sn_managers.fb.entities.FBFriendUser;
import com.dormezo.sn_managers.fb.gson_models.FBGsonFromModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonGetUserPhotosMetaDataModel;
import com.dormezo.sn_managers.fb.gson_models.FBGsonIdNameModel;
import com.dormezo.sn_managers.fb.limitations.FBRequestManager;
import com.dormezo.sn_managers.fb.requests.FBBatchRequest;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.requests.custom.FBRequestGetUserPhotosMetaData;
import com.dormezo.sn_managers.fb.responses.FBBatchResponse;
import com.dormezo.sn_managers.fb.responses.custom.FBResponseGetUserPhotosMetaData;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * works according to the following ranks:
 * <ul>
 * <li> Tagged with in photos (points for each photo):
 * <li> small - less or equals to 4 people
 * <li> 3 points
 * <li> medium - 5-10 people
 * <li> 1 point
 * <li> big - more than 10 people
 * <li> 0 points
 * <li>commented in photo - 2 points
 * <li>liked photo - 1 points
 * </ul>
 */
public class FBBestFriendsCalculator {

    /**
     * Number of tagged photos asked for in the single metadata request.
     */
    private static final int PHOTOS_COUNT = 200;
    private static final int FEED_POSTS_COUNT = 100;

    /**
     * Running score per user id; a uid gets an entry once it appears on any scored photo, even if
     * it earned 0 points there.
     */
    private HashMap<String, Integer> mUidToPointsMap = new HashMap<>();
    /**
     * Friends keyed by uid; if two friends share a uid, the later one in the list replaces the
     * earlier one.
     */
    private HashMap<String, FBFriendUser> mFriendsMap = new HashMap<>();

    public FBBestFriendsCalculator(List<FBFriendUser> fbFriendlist) {
        for (FBFriendUser fbFriendUser : fbFriendlist) {
            mFriendsMap.put(fbFriendUser.getUid(), fbFriendUser);
        }
    }

    public ArrayList<FBFriendUser> calculateBestFriends() {
        ArrayList<FBFriendUser> bestFriends = new ArrayList<>();

        try {
            // Only the first response of the batch is read, because getMetaData adds exactly one
            // request.
            fillPointsForPhotos((FBResponseGetUserPhotosMetaData) (Object) getMetaData().getResponseList().get(0));

            // The result follows the order that sortMapByValue returns; scored ids that are not
            // friends are skipped, and friends with no map entry never appear.
            final Map<String, Integer> sortedUidsPointsMap = CollectionUtils.sortMapByValue(mUidToPointsMap);
            for (String fUid : sortedUidsPointsMap.keySet()) {
                if (mFriendsMap.containsKey(fUid)) {
                    bestFriends.add(mFriendsMap.get(fUid));
                }
            }
        } catch (Exception e) {
            // Any failure, such as an empty response list or a failed cast, is logged; because
            // nothing is added before sorting finishes, a failure while fetching or scoring
            // returns an empty list.
            ErrorLogger.log(e);
        }

        return bestFriends;
    }

    private void fillPointsForPhotos(final FBResponseGetUserPhotosMetaData fbResponseGetUserPhotos) {
        // A missing response, data wrapper or photo list adds no points at all.
        if(fbResponseGetUserPhotos != null && fbResponseGetUserPhotos.getData() != null && fbResponseGetUserPhotos.getData().getData() != null) {
            for (FBGsonGetUserPhotosMetaDataModel photoData : fbResponseGetUserPhotos.getData().getData()) {
                if(photoData == null) {
                    continue;
                }

                //add tagged users
                if (photoData.getTaggedUsers() != null && photoData.getTaggedUsers().getData() != null) {
                    // The tag score depends on how many people are tagged: 3 tagged people give
                    // each 3 points, 7 give each 1, and 12 give each 0; null tag entries still
                    // count toward the size.
                    int numberOfPointsForSinglePhoto;
                    if (photoData.getTaggedUsers().getData().size() <= 4){
                        numberOfPointsForSinglePhoto = 3;
                    }
                    else if(photoData.getTaggedUsers().getData().size() <= 10) {
                        numberOfPointsForSinglePhoto = 1;
                    }
                    // Otherwise 0
                    else{
                        numberOfPointsForSinglePhoto = 0;
                    }
                    // A zero-point tag still creates a map entry with 0, so such users can be
                    // ranked.
                    for (FBGsonIdNameModel taggedUser : photoData.getTaggedUsers().getData()) {
                        if (taggedUser == null || taggedUser.getId() == null) {
                            continue;
                        }
                        addScoreToMap(taggedUser.getId(), numberOfPointsForSinglePhoto);
                    }
                }

                //add people who commented on the photo
                if (photoData.getComments() != null && photoData.getComments().getFrom() != null) {
                    // Every non-null entry with a commenter id earns that id 2 points, so an id
                    // listed twice on one photo gets 4 from it.
                    for (FBGsonFromModel fbGsonFrom : photoData.getComments().getFrom()) {
                        if(fbGsonFrom != null && fbGsonFrom.getCommentor() != null && fbGsonFrom.getCommentor().getId() != null) {
                            addScoreToMap(fbGsonFrom.getCommentor().getId(), 2);
                        }
                    }
                }

                //add people who liked the photo
                if (photoData.getLikers() != null && photoData.getLikers().getData() != null) {
                    // Each listed liker earns 1 point; for example, a person tagged among 3 people
                    // who also commented once and liked the photo totals 3 + 2 + 1 = 6 for that
                    // photo.
                    for (FBGsonIdNameModel liker : photoData.getLikers().getData()) {
                        if (liker == null || liker.getId() == null) {
                            continue;
                        }

                        addScoreToMap(liker.getId(), 1);
                    }
                }
            }
        }
    }

    /**
     * Adds to the uid's running total, or starts the total at score when the uid is seen for the
     * first time.
     */
    private void addScoreToMap(String uid, int score) {
        final Integer currentScore = mUidToPointsMap.get(uid);

        if (currentScore != null) {
            mUidToPointsMap.put(uid, currentScore + score);
        } else {
            mUidToPointsMap.put(uid, score);
        }
    }

    private FBBatchResponse getMetaData() {
        FBBatchRequest batchRequest = new FBBatchRequest();
        // Asks for TAGGED photo metadata of ME_UID, with PHOTOS_COUNT as the amount requested.
        batchRequest.addRequest(new FBRequestGetUserPhotosMetaData(FBRequest.ME_UID, PHOTOS_COUNT, 0,
                FBRequestGetUserPhotosMetaData.FBPhotoMetaDataType.TAGGED));

        // A single request falls under the manager's split threshold of 50, so it runs as one
        // batch on the calling thread, and this call blocks until Facebook answers.
        return FBRequestManager.INSTANCE.executeBatchAndWait(batchRequest);
    }
}
