/*
 * Singleton manager for Instagram built on SMSNManager, which gets its cache manager and resources
 * from the create hooks below. init must run before loginAndWait or logout, because it creates the
 * login helper those calls use; a flag makes later init calls return at once. getCurrentUser asks
 * for the "self" user through the request manager, converts it using the big image size, stores it
 * in the light cache, and falls back to the cached user on any exception. Friends and cache times
 * are read only from the cache, while activity results, prefetching and basic user data do nothing
 * here.
 */
package com.dormezo.sn_managers.ig;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.ig.api.IIGCachableMethods;
import com.dormezo.sn_managers.ig.api.IIGMethods;
import com.dormezo.sn_managers.ig.cache.IGCacheManager;
import com.dormezo.sn_managers.ig.entities.IGCurrentUser;
import com.dormezo.sn_managers.ig.entities.IGFriendUser;
import com.dormezo.sn_managers.ig.entities.IGUser;
import com.dormezo.sn_managers.ig.helpers.IGManagerLoginHelper;
import com.dormezo.sn_managers.ig.limitations.IGRequestManager;
import com.dormezo.sn_managers.ig.requests.custom.IGRequestGetUser;
import com.dormezo.sn_managers.ig.resources.IGMnagerResources;
import com.dormezo.sn_managers.ig.responses.custom.IGResponseGetUser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import gson.GsonModelConverter;

public class IGManager extends SMSNManager<IGCacheManager, IIGCachableMethods, IGMnagerResources> implements IIGMethods {

    public static final IGManager INSTANCE = new IGManager();

    private static final int MAX_REQUESTS_ALLOWED = 30;
    private IGManagerLoginHelper mIGManagerLoginHelper;
    /**
     * Guards init so a second call neither re-runs super.init nor replaces the login helper.
     */
    private boolean mIsInitialized;

    /**
     * Protected so NoAccessIgManager can extend it; other code goes through INSTANCE.
     */
    protected IGManager() {
    }

    @Override
    @NonNull
    protected IGCacheManager createCacheManager() {
        return new IGCacheManager();
    }

    @Override
    @NonNull
    protected IGMnagerResources createResources() {
        return new IGMnagerResources();
    }

    @Override
    protected IGMnagerResources getManagerResources() {
        return super.getManagerResources();
    }

    @Override
    public IIGCachableMethods getCache() {
        return getCacheManager();
    }

    @Override
    public IGCurrentUser getCurrentUser() {
        try {
            final IGRequestGetUser requestGetUser = new IGRequestGetUser("self");
            final IGResponseGetUser responseGetUser = (IGResponseGetUser) IGRequestManager.INSTANCE.executeAndWait(requestGetUser);
            // The big size is passed to the converter as a string, so a 1080-pixel-wide screen
            // passes "1080".
            final IGCurrentUser currentUser = new GsonModelConverter(true).convert(responseGetUser.getData().getUser(), IGCurrentUser.class, Integer.toString(getManagerResources().getImageSizeBig()));
            // Only a non-null converted user is written to the light cache, so a failed conversion
            // leaves the earlier cached user in place.
            if (currentUser != null) {
                getCacheManager().putToLightCache(IGCacheManager.GET_CURRENT_USER_KEY, currentUser);
            }
            return currentUser;
        } catch (Exception e) {
            // Any failure in the request, the cast or the conversion, including a null response,
            // lands here and returns the last cached user, which may itself be null.
            return getCache().getCurrentUser();
        }
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getCache().getCurrentUserCacheTime();
    }

    @Override
    public synchronized ArrayList<IGFriendUser> getFriends() {
        // A missing cache gives an empty list; otherwise the cache's result comes back, and that
        // result is null when no friends were ever stored.
        if (getCache() == null) {
            return new ArrayList<>();
        }
        return getCache().getFriends();
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getCache().getFriendsCacheTime();
    }

    public IGManagerLoginHelper getIGManagerLoginHelper() {
        return mIGManagerLoginHelper;
    }

    @NotNull
    @Override
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.INSTAGRAM;
    }

    @Override
    public boolean isActive() {
        // Activity depends only on a stored access token, while getAccessTokenState reports VALID
        // whatever the token.
        return AppPreferences.instance.getInstagramAccessToken() != null;
    }

    @Override
    public TokenState getAccessTokenState() {
        return TokenState.VALID;
    }

    @Override
    public synchronized void init() {
        if (mIsInitialized) {
            return;
        }

        // The flag is set only after super.init returns, so if super.init throws, the next init
        // call tries again.
        super.init();

        mIGManagerLoginHelper = new IGManagerLoginHelper();

        mIsInitialized = true;
    }

    @Override
    @WorkerThread
    public void loginAndWait(@NonNull final FragmentActivity activity, final int requestCode) {
        mIGManagerLoginHelper.loginAndWait();
    }

    @Override
    @UiThread
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {

    }

    @Override
    @WorkerThread
    public synchronized void logout() {
        // Runs the helper's logout before clearing cached data; synchronized with getFriends and
        // init on this instance.
        mIGManagerLoginHelper.logOut();
        getCacheManager().clearData();
    }

    @Override
    @WorkerThread
    public synchronized void prefetchCachableData(final SocialNetworkManagers.DataType... dataTypes) {
    }

    @Override
    public List<IGUser> getBasicDataForIGUsers(final List<String> users) {
        return new ArrayList<>();
    }

}
