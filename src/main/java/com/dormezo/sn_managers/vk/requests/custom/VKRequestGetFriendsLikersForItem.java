/*
 * Asks API.likes.getList for up to 100 likers of one post or photo who are friends. Each item is
 * given by its owner ID, type and item ID. The "response" object is mapped onto
 * VKGsonGetLikersIdsForItemModel and wrapped in VKResponseGetLikersIdsForItem.
 */
package com.dormezo.sn_managers.vk.requests.custom;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetLikersIdsForItemModel;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetLikersIdsForItem;

import java.util.Locale;

public class VKRequestGetFriendsLikersForItem extends VKRequest<VKResponseGetLikersIdsForItem, VKGsonGetLikersIdsForItemModel> {

    private static final String CODE_PATTERN = "API.likes.getList({\"owner_id\":\"%s\",\"type\":\"%s\",\"item_id\":\"%s\",\"friends_only\":1,\"count\":100})";

    /**
     * Maps each item kind to the string sent as the "type" parameter.
     */
    public enum VKLikableItemType {
        POST("post"), PHOTO("photo");

        private final String mFieldName;

        VKLikableItemType(String fieldName) {
            mFieldName = fieldName;
        }

        public String getFieldName() {
            return mFieldName;
        }
    }

    private final Long mItemId;
    private final VKRequestGetFriendsLikersForItem.VKLikableItemType mType;
    private final Long mItemOwnerId;

    /** Requests up to 100 likers who are friends. */
    public VKRequestGetFriendsLikersForItem(Long itemId, VKRequestGetFriendsLikersForItem.VKLikableItemType type, Long itemOwnerId) {
        mItemId = itemId;
        mType = type;
        mItemOwnerId = itemOwnerId;
    }

    @NonNull
    @Override
    protected String getCode() {
        // The arguments follow the pattern's order (owner, type, item), not the constructor's
        // order. new VKRequestGetFriendsLikersForItem(7L, PHOTO, 5L) gives owner_id "5", type
        // "photo" and item_id "7". A null type throws here, and VKRequest wraps that into a
        // VKRequestException with code 0.
        return String.format(Locale.US, CODE_PATTERN, mItemOwnerId, mType.getFieldName(), mItemId);
    }

    @NonNull
    @Override
    protected Class<VKGsonGetLikersIdsForItemModel> getGsonModelClass() {
        return VKGsonGetLikersIdsForItemModel.class;
    }

    @NonNull
    @Override
    protected VKResponseGetLikersIdsForItem createResponseClassInstance(VKGsonGetLikersIdsForItemModel gsonModel) {
        return new VKResponseGetLikersIdsForItem(this, gsonModel);
    }
}
