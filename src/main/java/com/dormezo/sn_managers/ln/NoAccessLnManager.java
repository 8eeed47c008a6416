/*
 * LinkedIn manager variant whose signed-in state is a preference flag rather than an access token.
 * Login opens NoAccessLnLoginActivity and blocks the worker thread on a SignalLatch until
 * onActivityResult signals it, then sets the flag if a current user is cached, for example one
 * stored through setUser. Friend lists from the web view are merged into the heavy cache on a
 * background thread, one merge at a time, and an event announces each change. restore and
 * getFriendsForServer move the same cached list from and to server sync records.
 */
package com.dormezo.sn_managers.ln;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.dormezo.activities.linkedin.NoAccessLnLoginActivity;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.base.api.INoAccessManager;
import com.dormezo.sn_managers.base.api.IServerRestorable;
import com.dormezo.sn_managers.base.no_access.NoAccessManagerCommon;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.events.sn.ln.LNEventType;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNFriendUser;
import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.syncmecore.concurrency.SignalLatch;
import com.dormezo.utils.analytics.AnalyticsService;

import java.util.ArrayList;
import java.util.List;

import app.callerid.convert.SocialNetworkToDtoConverter;
import app.collections.CollectionUtils;
import app.events.AppEvent;
import app.events.EventType;
import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;
import app.sync.model.SyncNetwork;
import app.util.DateUtils;
import linkedin.LNFriendUserConverter;
import linkedin.LNFriendUserMapper;
import logging.Logger;

public class NoAccessLnManager extends LNManager implements IServerRestorable, INoAccessManager {

    public static final String FRIENDS_URL = "https://www.linkedin.com/mynetwork/invite-connect/connections/";
    public static final String LOGIN_URL = "https://www.linkedin.com/uas/login?session_redirect=https%3A%2F%2Fwww%2Elinkedin%2Ecom%2Fmwlite%2Fme&fromSignIn=true&trk=uno-reg-join-mobile-sign-in";
    /**
     * Hides LNManager.INSTANCE; it is a separate object from the parent's singleton, with its own
     * init flag.
     */
    public static final NoAccessLnManager INSTANCE = new NoAccessLnManager();

    /**
     * Replaced on every login and null until the first one, which is why onActivityResult checks
     * it.
     */
    private SignalLatch mWaitNotifier;

    /**
     * Serialises web-view friend merges so each one reads the cache written by the previous one.
     */
    private final Object mFriendsMergeLock = new Object();

    private NoAccessLnManager() {

    }

    public void addWebViewFriends(ArrayList<LNFriendUser> webViewFriendUsers) {
        // With checkImages false, only ids that are not already cached are added, and existing
        // entries are never replaced.
        addWebViewFriends(webViewFriendUsers, false);
    }

    @Override
    public SMSNManager.TokenState getAccessTokenState() {
        if (AppPreferences.instance.getLnLoggedInWithoutSdk()) {
            return SMSNManager.TokenState.VALID;
        }
        return SMSNManager.TokenState.UNKNOWN;
    }

    @Override
    public List<LNUser> getBasicDataForLNUsers(List<String> ids) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<LNFriendUser> getFriends() {
        return getCacheManager().getFriends();
    }

    @Override
    public List<SyncNetwork> getFriendsForServer() {
        // Returns null when no friends are cached or when any step throws; a missing user cache
        // time is passed to the converter as 0. Friends are converted first into SocialNetwork
        // records and then into sync DTOs.
        try {
            ArrayList<LNFriendUser> lnFriends = getCacheManager().getFriends();
            if (lnFriends != null) {
                Long currentUserCacheTime = getCache().getCurrentUserCacheTime();
                ArrayList<SocialNetwork> socialNetworks = new LNFriendUserConverter(currentUserCacheTime == null ? 0 : currentUserCacheTime)
                        .convertFirst(lnFriends);
                return new SocialNetworkToDtoConverter().convertFirst(socialNetworks);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            AnalyticsService.INSTANCE.trackException("NoAccessLNManager::getFriendsForServer()", e);
        }

        return null;
    }

    @Nullable
    @Override
    public Intent getUpdateIntentIfNeeded(@NonNull Context context) {
        long diff_days = DateUtils.getTimeDifferenceInUnits(System.currentTimeMillis(), AppPreferences.instance.getLinkedinLastFriendsUpdateTime(), DateUtils.TimeUnitCompat.DAYS);
        // For example, a last update 21 days ago gives 21, which is at least 20, so an intent is
        // returned with the extra that asks the activity to open the friends page directly.
        boolean stale = diff_days >= 20; // Stale if it's been 20 days.
        if (stale) {
            Intent intent = new Intent(context, NoAccessLnLoginActivity.class);
            intent.putExtra("extra_open_friends_directly", true);
            return intent;
        }
        return null;
    }

    @Override
    public boolean isActive() {
        return AppPreferences.instance.getLnLoggedInWithoutSdk();
    }

    @WorkerThread
    @Override
    public void loginAndWait(@NonNull FragmentActivity activity, int requestCode) {
        // The latch is created before the activity starts, so a result that arrives quickly
        // signals this latch and not an older one.
        mWaitNotifier = new SignalLatch();

        Intent intent = new Intent(activity, NoAccessLnLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);

        // Blocks until onActivityResult signals; this has to run off the UI thread, because
        // Android delivers activity results there.
        mWaitNotifier.await();

        // Login counts as successful only if a current user is in the cache after the wait; the
        // result code is not consulted.
        if (getCache().getCurrentUser() != null) {
            AppPreferences.instance.setLnLoggedInWithoutSdk(true);
        }
    }

    @Override
    @WorkerThread
    public void logout() {
        // The shared no-access logout runs first and the flag is cleared afterwards, so isActive
        // stays true while that logout runs.
        NoAccessManagerCommon.logout(this);
        AppPreferences.instance.setLnLoggedInWithoutSdk(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any request code or result code releases the waiting login, including a cancelled one.
        if (mWaitNotifier != null)
            mWaitNotifier.signal();
    }

    @WorkerThread
    @Override
    public void prefetchCachableData(SocialNetworkManagers.DataType... dataTypes) {
    }

    @Override
    public void restore(List<SyncNetwork> syncNetworks) {
        ArrayList<LNFriendUser> restored = LNFriendUserMapper.toLNFriendUsers(syncNetworks);

        // Replaces the cached friends list wholesale, under the same key that the web-view merge
        // writes, without merging.
        getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", restored);
    }

    public void setUser(LNCurrentUser lnCurrentUser) {
        // A missing cache manager means init has not run, so the singleton is initialised before
        // the user is stored.
        if (getCacheManager() == null) {
            INSTANCE.init();
        }
        getCacheManager().putToLightCache("GET_CURRENT_USER_KEY", lnCurrentUser);
        new SNManagerEventLogIn().setManager(this).dispatch();
    }

    public void addWebViewFriends(final ArrayList<LNFriendUser> webViewFriendUsers, final boolean checkImages) {
        // A null or empty list returns early and does not update the last friends update time.
        if (CollectionUtils.isEmptyCollection(webViewFriendUsers)) {
            return;
        }

        // Update the friends update time in preferences.
        AppPreferences.instance.setLinkedinLastFriendsUpdateTime(System.currentTimeMillis());

        // The merge runs on a new thread so the caller does not wait; the update time has already
        // been set on the caller's thread.
        new Thread() {
            @Override
            public void run() {
              synchronized (mFriendsMergeLock) {

                ArrayList<LNFriendUser> currentFriendUsers = NoAccessLnManager.this.getCache().getFriends();
                ArrayList<LNFriendUser> mergedFriendUsers = new ArrayList<>();
                if (!CollectionUtils.isEmptyCollection(currentFriendUsers)) {
                    mergedFriendUsers.addAll(currentFriendUsers);
                }
                List<LNFriendUser> friendsToAdd = new ArrayList<>();

                for (LNFriendUser webViewFriendUser : webViewFriendUsers) {
                    LNFriendUser matchingUserHolder = null;
                    boolean userExists = false;
                    for (LNFriendUser currentFriendUser : mergedFriendUsers) {
                        if (webViewFriendUser.getId().equals(currentFriendUser.getId())) {
                            matchingUserHolder = currentFriendUser;
                            userExists = true;
                            break;
                        }
                    }

                    // Example with checkImages true: if cached A has no image, it is removed and
                    // the incoming A is appended; if cached A has an image, the incoming A
                    // replaces it only when it has one too. With checkImages false, a match is
                    // always kept.
                    if (!userExists) {
                        // add the user if doesn't exist.
                        friendsToAdd.add(webViewFriendUser);
                    } else if (checkImages && matchingUserHolder.getSmallImageUrl() == null) {
                        // replace the user if the image is null.
                        mergedFriendUsers.remove(matchingUserHolder);
                        friendsToAdd.add(webViewFriendUser);
                    } else if (checkImages && webViewFriendUser.getSmallImageUrl() != null) {
                        // replace the user if the image is not null.
                        mergedFriendUsers.remove(matchingUserHolder);
                        friendsToAdd.add(webViewFriendUser);
                    }
                }

                // When nothing is new or replaced, there is no cache write and no event.
                if (CollectionUtils.isEmptyCollection(friendsToAdd)) {
                    // No users added.
                    return;
                }

                // Replaced entries were removed above, so they now sit at the end of the list in
                // incoming order.
                mergedFriendUsers.addAll(friendsToAdd);
                getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", mergedFriendUsers);

                // Dispatched after the cache write, so listeners that read the friends see the
                // merged list.
                new LnFriendsUpdatedEvent().dispatch();
              }
            }
        }.start();
    }

    @Nullable
    @Override
    public LNCurrentUser getCurrentUser() {
        return getCache().getCurrentUser();
    }

    /**
     * Event that carries only its type, LINKEDIN_FRIENDS_UPDATED, and is sent after each merge
     * that changes the cached friends.
     */
    public static class LnFriendsUpdatedEvent extends AppEvent {
        @NonNull
        @Override
        public EventType getType() {
            return LNEventType.LINKEDIN_FRIENDS_UPDATED;
        }
    }
}
