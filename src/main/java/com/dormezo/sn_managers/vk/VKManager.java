/*
 * Manages the VK account through a single eager instance. Each data method sends a request
 * synchronously through VKRequestManager.executeAndWait, builds entities with an assembler and
 * stores them in the cache manager. On an exception it falls back to the cached copy. init must
 * run before login, logout or wall posting, because it creates the helpers those calls use.
 * Fetching, init and logout are synchronized on the instance so cache writes and clearing don't
 * interleave. isActive, based on stored preferences, gates prefetching.
 */
package com.dormezo.sn_managers.vk;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.collections.CollectionUtils;
import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.vk.api.IVKCachableMethods;
import com.dormezo.sn_managers.vk.api.IVKMethods;
import com.dormezo.sn_managers.vk.assemblers.VKCurrentUserDataAssembler;
import com.dormezo.sn_managers.vk.assemblers.VKFriendUserDataAssembler;
import com.dormezo.sn_managers.vk.assemblers.VKUserDataAssembler;
import com.dormezo.sn_managers.vk.cache.VKCacheManager;
import com.dormezo.sn_managers.vk.entities.VKCurrentUser;
import com.dormezo.sn_managers.vk.entities.VKFriendUser;
import com.dormezo.sn_managers.vk.entities.VKUser;
import com.dormezo.sn_managers.vk.exceptions.VKErrorCode;
import com.dormezo.sn_managers.vk.exceptions.VKRequestException;
import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;
import com.dormezo.sn_managers.vk.helpers.VKBestFriendsCalculator;
import com.dormezo.sn_managers.vk.helpers.VKManagerLoginHelper;
import com.dormezo.sn_managers.vk.helpers.VKManagerWallPostHelper;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAppUsersFriendsIds;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetFriends;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetMultipleUsers;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetUser;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestSendMessage;
import com.dormezo.sn_managers.vk.resources.VKManagerResources;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAppUsersFriendsIds;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetFriends;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetMultipleUsers;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetUser;
import com.dormezo.utils.analytics.AnalyticsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VKManager extends SMSNManager<VKCacheManager, IVKCachableMethods, VKManagerResources> implements IVKMethods {
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    public final static VKManager INSTANCE = new VKManager();

    /**
     * Set once init has finished, so later init calls skip the setup and keep the same helpers.
     */
    private boolean mIsInitialized;
    private VKManagerLoginHelper mVKManagerLoginHelper;
    private VKManagerWallPostHelper mVKManagerWallPostHelper;

    private VKManager() {
    }

    @Override
    @NonNull
    public TokenState getAccessTokenState() {
        // Checks the token by fetching the stored user id's profile, which costs one blocking
        // network round trip.
        long currentVKUserId = AppPreferences.INSTANCE.getVkUserId();
        VKRequestGetUser request = new VKRequestGetUser(currentVKUserId);
        VKResponseGetUser response = (VKResponseGetUser) VKRequestManager.INSTANCE.executeAndWait(request);
        // A null response means no answer was received, so the token's state can't be judged.
        if (response == null)
            return TokenState.UNKNOWN;

        VKRequestException error = response.getError();
        // No error means the token worked. Only the authorization-failure code proves the token
        // invalid; any other error, such as a rate or network error, leaves it UNKNOWN.
        if (error == null)
            return TokenState.VALID;
        else if (error.getErrorCode() == VKErrorCode.USER_AUTHORIZATION_FAILED.errorCode)
            return TokenState.INVALID;
        else
            return TokenState.UNKNOWN;
    }

    @NonNull
    @Override
    public List<VKUser> getBasicDataForVKUsers(List<String> ids) {
        VKRequestGetMultipleUsers request = new VKRequestGetMultipleUsers(ids);
        VKResponseGetMultipleUsers response = (VKResponseGetMultipleUsers) VKRequestManager.INSTANCE.executeAndWait(request);

        List<VKUser> users = new ArrayList<>();
        // A missing response or missing data yields an empty list rather than null.
        if (response != null && response.getData() != null) {
            for (VKGsonUserModel user : response.getData().getFriends())
                users.add(new VKUserDataAssembler(user, false).assemble());
        }
        // Returned read-only, so callers that need to change the list must copy it first.
        return Collections.unmodifiableList(users);
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getCache().getCurrentUserCacheTime();
    }

    @Override
    public synchronized ArrayList<VKFriendUser> getFriends() {
        try {
            VKRequestGetFriends requestGetFriends = new VKRequestGetFriends();
            VKRequestGetAppUsersFriendsIds requestGetAppUsersFriendsIds = new VKRequestGetAppUsersFriendsIds();

            VKResponseGetFriends responseGetFriends = (VKResponseGetFriends) VKRequestManager.INSTANCE.executeAndWait(requestGetFriends);
            // The two requests run one after the other on the calling thread, so this blocks for
            // two round trips.
            VKResponseGetAppUsersFriendsIds responseGetAppUsersFriendsIds = (VKResponseGetAppUsersFriendsIds) VKRequestManager.INSTANCE.executeAndWait(requestGetAppUsersFriendsIds);

            VKFriendUserDataAssembler dataAssembler = new VKFriendUserDataAssembler(responseGetFriends, responseGetAppUsersFriendsIds);
            ArrayList<VKFriendUser> data = dataAssembler.assemble();
            // Only a non-empty result is cached, so an empty fetch leaves any earlier cached list
            // in place.
            if (!CollectionUtils.isEmptyCollection(data))
                getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", data);

            return data;
        } catch (Exception e) {
            return getCache().getFriends();
        }
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getCache().getFriendsCacheTime();
    }

    @NotNull
    @Override
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.VK;
    }

    public VKManagerLoginHelper getVKManagerLoginHelper() {
        return mVKManagerLoginHelper;
    }

    @Override
    public synchronized void init() {
        if (mIsInitialized)
            return;

        super.init();
        // Created after super.init(). Login, logout and wall posting call methods on these
        // helpers, so those calls need init first.
        mVKManagerLoginHelper = new VKManagerLoginHelper(getManagerResources(), getCacheManager());
        mVKManagerWallPostHelper = new VKManagerWallPostHelper();
        mIsInitialized = true;
    }

    @Override
    public void inviteVKFriendsToUseDormeZo(Collection<VKFriendUser> friendsToInvite, String messageText) {
        List<String> friendIds = new ArrayList<>();
        // One uid per friend in iteration order; duplicates in the input are sent twice.
        for (VKFriendUser friend : friendsToInvite)
            friendIds.add(friend.getUid());

        VKRequestSendMessage request = new VKRequestSendMessage(friendIds, messageText);
        // The response is discarded, so a failed send gives the caller no signal.
        VKRequestManager.INSTANCE.executeAndWait(request);
    }

    @Override
    public boolean isActive() {
        AppPreferences preferences = AppPreferences.INSTANCE;
        // Active needs both a stored token and a nonzero user id; 0 is treated as no stored user.
        return (preferences.getVkAccessToken() != null && preferences.getVkUserId() != 0);
    }

    @Override
    @WorkerThread
    public void loginAndWait(@NonNull FragmentActivity activity, int requestCode) {
        mVKManagerLoginHelper.loginAndWait();
    }

    @UiThread
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    @WorkerThread
    public synchronized void logout() {
        // The helper logs out first and the cache is cleared next, so no cached user or friend
        // data outlasts the session. The logout is tracked last.
        mVKManagerLoginHelper.logOut();
        getCacheManager().clearData();
        AnalyticsService.INSTANCE.trackVKLogout();
    }

    @Override
    public void postMessageAndPhotoOnWall(String message, String pathToPhoto, String uid) {
        mVKManagerWallPostHelper.postMessageAndPhotoOnWall(message, pathToPhoto, uid);
    }

    @WorkerThread
    @Override
    public synchronized void prefetchCachableData(SocialNetworkManagers.DataType... dataTypesToPrefetch) {
        // Without an active account nothing is requested.
        if (!isActive())
            return;

        // Types are checked in the fixed order ME, FRIENDS, BEST_FRIENDS whatever the argument
        // order. A type repeated in the arguments is still fetched once.
        List<SocialNetworkManagers.DataType> dataTypesToPrefetchList = Arrays.asList(dataTypesToPrefetch);
        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.ME))
            getCurrentUser();
        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.FRIENDS))
            getFriends();
        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.BEST_FRIENDS))
            getBestFriends();
    }

    @NonNull
    @Override
    protected VKCacheManager createCacheManager() {
        return new VKCacheManager(SocialNetworkType.VK);
    }

    @NonNull
    @Override
    protected VKManagerResources createResources() {
        return new VKManagerResources();
    }

    @NonNull
    @Override
    public ArrayList<VKFriendUser> getBestFriends() {
        // The cache is tried first and the network only when it returns null. An empty cached list
        // is used as is, without a refetch.
        @Nullable ArrayList<VKFriendUser> friends = getCache().getFriends();
        if (friends == null)
            friends = getFriends();

        ArrayList<VKFriendUser> data = new VKBestFriendsCalculator(friends).calculateBestFriends();
        // As with friends, only a non-empty result replaces the cached best friends.
        if (!CollectionUtils.isEmptyCollection(data))
            getCacheManager().putToHeavyCache("GET_BEST_FRIENDS_KEY", data);
        return data;
    }

    @Override
    public IVKCachableMethods getCache() {
        return getCacheManager();
    }

    @Nullable
    @Override
    public VKCurrentUser getCurrentUser() {
        try {
            long currentVKUserId = AppPreferences.INSTANCE.getVkUserId();

            VKRequestGetUser requestGetUser = new VKRequestGetUser(currentVKUserId);
            VKResponseGetUser responseGetUserData = (VKResponseGetUser) VKRequestManager.INSTANCE.executeAndWait(requestGetUser);

            // A null response throws when its data is read, and the catch then returns the cached
            // user.
            VKCurrentUserDataAssembler currentUserDataAssembler = new VKCurrentUserDataAssembler(responseGetUserData.getData(), true);
            VKCurrentUser data = currentUserDataAssembler.assemble();
            // Unlike the friends list, the current user is written to the light cache on every
            // successful fetch.
            getCacheManager().putToLightCache("GET_CURRENT_USER_KEY", data);

            return data;
        } catch (Exception e) {
            return getCache().getCurrentUser();
        }
    }

    @Override
    protected VKManagerResources getManagerResources() {
        return super.getManagerResources();
    }

}
