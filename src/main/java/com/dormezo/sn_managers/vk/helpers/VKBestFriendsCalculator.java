/*
 * Ranks the signed-in user's VK friends by how much they interact with that user's newest content.
 * calculateBestFriends runs a fixed sequence of steps. One batch request fetches all posts and
 * photos; the items are merged, shuffled, sorted newest first, and the first
 * ITEMS_PER_REQUEST_COUNT are kept. A second batch asks which friends liked each kept item, and
 * then one request per item fetches photo tags or wall comments. Every like, comment and tag adds
 * points to a shared id-to-points map, which is sorted descending and mapped back to the friend
 * models given to the constructor; any exception yields an empty list.
 */
package com.dormezo.sn_managers.vk.helpers;

import com.dormezo.sn_managers.base.responses.SMBatchResponse;
import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.vk.entities.VKFriendUser;
import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPhotosForUserModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPostsForUserModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonPhotoModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonPhotoTagModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonPostCommentModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonPostModel;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.limitations.policies.VKBatchRequestPolicy;
import com.dormezo.sn_managers.vk.requests.VKBatchRequest;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAllPhotosForUser;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAllPostsForUser;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetFriendsLikersForItem;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetPhotoTagsForUser;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetWallComments;
import com.dormezo.sn_managers.vk.responses.VKResponse;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllPhotosForUser;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllPostsForUser;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAllWallComments;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetLikersIdsForItem;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetPhotoTagsForUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collections.CollectionUtils;

import app.prefs.AppPreferences;

import logging.Logger;

public class VKBestFriendsCalculator {
    /**
     * Upper bound on how many of the newest items are scored; a user with fewer items has all of
     * them scored.
     */
    private static final int ITEMS_PER_REQUEST_COUNT = 20;

    /**
     * Points per like, so a friend who liked three of the newest items gets 3 from likes.
     */
    private static final int POINTS_FOR_LIKE = 1;
    /**
     * Awarded per wall comment in calculateBestFriendsPointsBasedTagsAndComments, so a friend with
     * two comments gets 4.
     */
    private static final int POINTS_FOR_POST = 2;
    private static final int POINTS_FOR_PHOTO_TAG_WITH_LARGE_GROUP = 1;
    /**
     * Applied to every photo tag, whatever the number of tags on that photo.
     */
    private static final int POINTS_FOR_PHOTO_TAG_WITH_SMALL_GROUP = 1;

    /**
     * Friend lookup by uid string, used only at the end to turn point-map ids back into models.
     */
    private final HashMap<String, VKFriendUser> mFriendsIdsToModelsMap = new HashMap<>();

    /**
     * A null list leaves the map empty, so every scored id later fails the lookup; duplicate uids
     * keep the last model put.
     */
    public VKBestFriendsCalculator(List<VKFriendUser> vkFriendUserList) {
        if (vkFriendUserList != null) {
            for (VKFriendUser vkFriendUser : vkFriendUserList) {
                mFriendsIdsToModelsMap.put(vkFriendUser.getUid(), vkFriendUser);
            }
        }
    }

    /**
     * Calculating best friends:
     * 1. Get newest 20 items (photos and posts) of the network owner.
     * 2. Sort them by date.
     * 3. Give points based on likes to those items.
     * 4. Give points based on photo tags and comments to those items.
     * 5. Create sorted list of best friends by obtained points.
     */
    public ArrayList<VKFriendUser> calculateBestFriends() {
        // Initialized before the try so that a failure in any step returns this empty list instead
        // of propagating.
        ArrayList<VKFriendUser> bestFriends = new ArrayList<>();
        try {
            HashMap<Long, Integer> friendIdsToPointsMap = new HashMap<>();

            // The same items feed both the likes step and the tags and comments step, so all three
            // kinds of points are counted on one set of items.
            List<LikableItem> newestItemsForNetworkUser = getNewestLikableItems();

            //1. calculate best friends based on likes
            ArrayList<Long> likers = getLikersForNewestItems(newestItemsForNetworkUser);
            // Each occurrence of a liker id adds POINTS_FOR_LIKE, so a friend who appears for 5
            // items earns 5.
            calculateBestFriendsPointsBasedOnLikes(likers, friendIdsToPointsMap);

            //2. calculate best friends based on photos tags and photo comments
            List<VKResponse> responses = getTagsAndComments(newestItemsForNetworkUser);
            // The responses list mixes photo-tag and wall-comment responses; the scorer tells them
            // apart by runtime type.
            calculateBestFriendsPointsBasedTagsAndComments(responses, friendIdsToPointsMap);

            //3. Calculate final best friends
            bestFriends = createBestFriendsListBasedOnPoints(friendIdsToPointsMap);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return bestFriends;
    }

    /**
     * Fetches the posts and photos of the user id stored in AppPreferences in a single batch and
     * returns the newest items as a subList view of the merged list.
     */
    private List<LikableItem> getNewestLikableItems() {
        //1. get all photos and posts of the user
        VKRequestGetAllPhotosForUser vkRequestGetAllPhotosForUser = new VKRequestGetAllPhotosForUser(String.valueOf(AppPreferences.instance.getVkUserId()));
        VKRequestGetAllPostsForUser vkRequestGetAllPostsForUser = new VKRequestGetAllPostsForUser(String.valueOf(AppPreferences.instance.getVkUserId()));
        // Posts are added before photos, and the casts below depend on that index order.
        final VKBatchRequest vkBatchRequest = new VKBatchRequest().addRequest(vkRequestGetAllPostsForUser).addRequest(vkRequestGetAllPhotosForUser);

        SMBatchResponse response = new VKBatchRequestPolicy().executeBatchAndWait(vkBatchRequest);

        // Index 0 is the posts response and index 1 the photos response, matching the order of the
        // addRequest calls; any other order makes a cast throw ClassCastException, which
        // calculateBestFriends catches.
        VKResponseGetAllPostsForUser vkResponseGetAllPostsForUser = (VKResponseGetAllPostsForUser) response.getResponseList().get(0);
        VKResponseGetAllPhotosForUser vkResponseGetAllPhotosForUser = (VKResponseGetAllPhotosForUser) response.getResponseList().get(1);

        VKGsonGetAllPhotosForUserModel vkGsonGetAllPhotosForUserModel = vkResponseGetAllPhotosForUser.getData();
        ArrayList<LikableItem> likableItemsPhotos = convertPhotosTolikableItems(vkGsonGetAllPhotosForUserModel.getPhotos());

        VKGsonGetAllPostsForUserModel vkGsonGetAllPostsForUserModel = vkResponseGetAllPostsForUser.getData();
        ArrayList<LikableItem> likableItemsPosts = convertPostsTolikableItems(vkGsonGetAllPostsForUserModel.getPosts());

        // If both converters return null the list stays empty, the subList below is empty, and no
        // like, tag or comment requests are built.
        List<LikableItem> combinedListOfItems = new ArrayList<>();
        // the converters return null when there are no items
        if (likableItemsPhotos != null) {
            combinedListOfItems.addAll(likableItemsPhotos);
        }
        if (likableItemsPosts != null) {
            combinedListOfItems.addAll(likableItemsPosts);
        }

        //3. shuffle all the items, so we will have random photos, because sorting by date will fail for items that were added at the same moment
        //This will more likely happen with automatically generated items, like group of photos imported by the device
        //Note that sort() method is stable, so items with the same date and time keep their shuffled order
        Comparator<LikableItem> comp = (lhs, rhs) -> {
            long lhsDate = lhs.getDate();
            long rhsDate = rhs.getDate();

            // Orders newest first: for lhs dated 100 and rhs dated 200 the difference is -100,
            // Integer.compare(0, -100) is 1, so lhs goes after rhs; equal dates give 0 and keep
            // their shuffled order.
            return Integer.compare(0, (int) (lhsDate - rhsDate));
        };

        Collections.shuffle(combinedListOfItems);
        Collections.sort(combinedListOfItems, comp);
        // With 35 merged items this keeps the 20 newest; with 7 it keeps all 7.
        List<LikableItem> newestItems = combinedListOfItems.subList(0, Math.min(ITEMS_PER_REQUEST_COUNT, combinedListOfItems.size()));

        return newestItems;
    }

    /**
     * Builds one likers request per item, sends them as one batch and concatenates the returned
     * friend ids, so an id appears once per item it liked and likes can be counted by repetition.
     */
    private ArrayList<Long> getLikersForNewestItems(List<LikableItem> newestItemsForNetworkUser) {
        final ArrayList<Long> friendsWhoLiked = new ArrayList<>();

        //request the friends who liked each of the items
        VKBatchRequest likesRequest = new VKBatchRequest();
        for (LikableItem likableItem : newestItemsForNetworkUser) {
            likesRequest.addRequest(new VKRequestGetFriendsLikersForItem(likableItem.getItemId(), likableItem.getType(), likableItem.getOwnerId()));
        }
        SMBatchResponse likesResponse = new VKBatchRequestPolicy().executeBatchAndWait(likesRequest);

        for (Object vkResponse : likesResponse.getResponseList()) {
            // The batch holds only likers requests, so every response is of this type.
            VKResponseGetLikersIdsForItem responseGetLikingFriendsForItems = (VKResponseGetLikersIdsForItem) vkResponse;
            friendsWhoLiked.addAll(responseGetLikingFriendsForItems.getData().getFriendsLikers());
        }

        return friendsWhoLiked;
    }

    private ArrayList<VKFriendUser> createBestFriendsListBasedOnPoints(HashMap<Long, Integer> friendIdsToPointsMap) {
        // Entries are sorted by points, highest first, and the returned friends keep that order.
        ArrayList<Map.Entry<Long, Integer>> sortedItemsMap = CollectionUtils.sortedEntriesByValueDesc(friendIdsToPointsMap);
        ArrayList<VKFriendUser> finalBestFriends = new ArrayList<>();

        for (Map.Entry<Long, Integer> entry : sortedItemsMap) {
            Long id = entry.getKey();
            // Points are keyed by numeric id while the friend map is keyed by the uid string,
            // hence the toString.
            VKFriendUser vkFriendUser = mFriendsIdsToModelsMap.get(id.toString());

            // Ids that earned points but have no model in the constructor's list are logged and
            // left out, so the result can be shorter than the map.
            if (vkFriendUser != null) {
                finalBestFriends.add(vkFriendUser);
            } else {//friend id (from hash map) not found in our friend list (from network), shouldn't happen. check logic !
                Logger.logError("VKFriendUser is null ! It shouldn't be null , check the logic");
            }
        }
        return finalBestFriends;
    }

    /**
     * Unlike likes, these requests go out one at a time through VKRequestManager, each blocking
     * until its response arrives; the responses keep the item order.
     */
    private List<VKResponse> getTagsAndComments(List<LikableItem> newestItemsForNetworkUser) {
        final VKRequestManager vkRequestManager = VKRequestManager.INSTANCE;
        List<VKResponse> responses = new ArrayList<>();

        for (LikableItem likableItem : newestItemsForNetworkUser) {
            // Photos get their tag list; every other type, here posts, gets its wall comments.
            if (likableItem.getType() == VKRequestGetFriendsLikersForItem.VKLikableItemType.PHOTO) {
                VKRequestGetPhotoTagsForUser vkRequestGetPhotoTagsForUser = new VKRequestGetPhotoTagsForUser(likableItem.getOwnerId(), likableItem.getItemId());
                VKResponseGetPhotoTagsForUser vkResponsePhotoTags = (VKResponseGetPhotoTagsForUser) vkRequestManager.executeAndWait(vkRequestGetPhotoTagsForUser);
                responses.add(vkResponsePhotoTags);
            } else {
                VKRequestGetWallComments vkRequestGetWallComments = new VKRequestGetWallComments(likableItem.getOwnerId(), likableItem.getItemId());
                VKResponseGetAllWallComments vkResponseGetAllWallComments = (VKResponseGetAllWallComments) vkRequestManager.executeAndWait(vkRequestGetWallComments);
                responses.add(vkResponseGetAllWallComments);
            }
        }
        return responses;
    }

    /**
     * Returns null rather than an empty list for null or empty input, which getNewestLikableItems
     * checks for; each item is an anonymous adapter reading the captured model on every call.
     */
    private ArrayList<LikableItem> convertPhotosTolikableItems(ArrayList<VKGsonPhotoModel> vkGsonPhotoModels) {
        if (vkGsonPhotoModels == null || vkGsonPhotoModels.isEmpty()) {
            return null;
        }

        final ArrayList<LikableItem> likableItems = new ArrayList<>();
        for (final VKGsonPhotoModel photoModel : vkGsonPhotoModels) {
            LikableItem likableItem = new LikableItem() {
                @Override
                public Long getDate() {
                    return photoModel.getDate();
                }

                @Override
                public Long getItemId() {
                    return photoModel.getId();
                }

                @Override
                public Long getOwnerId() {
                    return photoModel.getOwnerId();
                }

                @Override
                public VKRequestGetFriendsLikersForItem.VKLikableItemType getType() {
                    // The type picks the likers request kind and, in getTagsAndComments, the tags
                    // branch.
                    return VKRequestGetFriendsLikersForItem.VKLikableItemType.PHOTO;
                }
            };
            likableItems.add(likableItem);
        }

        return likableItems;
    }

    /**
     * Same shape as the photo converter, but items are typed POST so they get wall comments
     * instead of tags.
     */
    private ArrayList<LikableItem> convertPostsTolikableItems(ArrayList<VKGsonPostModel> vkGsonPostModels) {
        if (vkGsonPostModels == null || vkGsonPostModels.isEmpty()) {
            return null;
        }

        final ArrayList<LikableItem> likableItems = new ArrayList<>();
        for (final VKGsonPostModel postModel : vkGsonPostModels) {
            LikableItem likableItem = new LikableItem() {
                @Override
                public Long getDate() {
                    return postModel.getDate();
                }

                @Override
                public Long getItemId() {
                    return postModel.getId();
                }

                @Override
                public Long getOwnerId() {
                    return postModel.getOwnerId();
                }

                @Override
                public VKRequestGetFriendsLikersForItem.VKLikableItemType getType() {
                    return VKRequestGetFriendsLikersForItem.VKLikableItemType.POST;
                }
            };
            likableItems.add(likableItem);
        }

        return likableItems;
    }

    private void calculateBestFriendsPointsBasedOnLikes(ArrayList<Long> likers, HashMap<Long, Integer> friendIdsToPointsMap) {
        for (Long liker : likers) {
            incrementPointsInMap(friendIdsToPointsMap, liker.longValue(), POINTS_FOR_LIKE);
        }
    }

    /**
     * Branching on the runtime type lets one list carry both kinds of response; any other response
     * type adds no points.
     */
    private void calculateBestFriendsPointsBasedTagsAndComments(List<VKResponse> responses, HashMap<Long, Integer> friendIdsToPointsMap) {
        for (VKResponse vkResponse : responses) {
            if (vkResponse instanceof VKResponseGetAllWallComments) {
                VKResponseGetAllWallComments vkResponseGetAllWallComments = (VKResponseGetAllWallComments) vkResponse;
                // add points to the users who commented
                ArrayList<VKGsonPostCommentModel> vkGsonPostCommentModels = vkResponseGetAllWallComments.getData().getComments();
                for (VKGsonPostCommentModel vkGsonPostCommentModel : vkGsonPostCommentModels) {
                    // Each comment adds points to its author, so one author with 3 comments across
                    // the items gets 6.
                    incrementPointsInMap(friendIdsToPointsMap, vkGsonPostCommentModel.getFromId(), POINTS_FOR_POST);
                }

            } else if (vkResponse instanceof VKResponseGetPhotoTagsForUser) {
                VKResponseGetPhotoTagsForUser vkResponsePhotoTags = (VKResponseGetPhotoTagsForUser) vkResponse;
                // add points to the users who were tagged
                ArrayList<VKGsonPhotoTagModel> vkGsonPhotoTagModels = vkResponsePhotoTags.getData().getTags();
                // Every tag adds this same amount, so a friend tagged in 2 photos gains 2.
                int points = POINTS_FOR_PHOTO_TAG_WITH_SMALL_GROUP;

                for (VKGsonPhotoTagModel vkGsonPhotoTagModel : vkGsonPhotoTagModels) {
                    incrementPointsInMap(friendIdsToPointsMap, vkGsonPhotoTagModel.getUid(), points);
                }
            }
        }
    }

    /**
     * An absent key starts at pointsToAdd, otherwise the points are added to it: on an empty map a
     * like stores 1, then a comment from the same id raises it to 3.
     */
    private void incrementPointsInMap(HashMap<Long, Integer> map, long key, int pointsToAdd) {
        Integer prevPoints = map.get(key);
        if (prevPoints == null) {
            map.put(key, pointsToAdd);
        } else {
            map.put(key, prevPoints + pointsToAdd);
        }
    }

    /**
     * Common view of a photo or post so the like, tag and comment steps treat both alike: id,
     * owner and type go into requests and the date drives sorting.
     */
    private interface LikableItem {
        Long getDate();

        Long getItemId();

        Long getOwnerId();

        VKRequestGetFriendsLikersForItem.VKLikableItemType getType();
    }
}
