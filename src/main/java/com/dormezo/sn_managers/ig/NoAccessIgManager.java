/*
 * Instagram manager used without an access token: loginAndWait opens NoAccessInstagramActivity and
 * blocks its worker thread until onActivityResult signals a latch. It then sets the
 * logged-in-without-SDK flag if a current user is cached. Data comes in through setUser, which
 * caches the current user and dispatches a login event, and through addWebViewFriends, which
 * merges friends into the heavy cache on a background thread and dispatches IGFriendsUpdatedEvent.
 * The stored last friends-update time drives getUpdateIntentIfNeeded, and the logged-in flag
 * decides isActive and the token state.
 */
package com.dormezo.sn_managers.ig;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.collections.CollectionUtils;
import app.events.AppEvent;
import app.events.EventType;
import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;
import app.util.DateUtils;
import app.util.StringUtils2;

import com.dormezo.activities.ig.NoAccessInstagramActivity;
import com.dormezo.sn_managers.base.api.INoAccessManager;
import com.dormezo.sn_managers.base.no_access.NoAccessManagerCommon;
import com.dormezo.sn_managers.events.sn.ig.IGEventType;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.ig.cache.IGCacheManager;
import com.dormezo.sn_managers.ig.entities.IGCurrentUser;
import com.dormezo.sn_managers.ig.entities.IGFriendUser;
import com.dormezo.sn_managers.ig.entities.IGUser;
import com.dormezo.syncmecore.concurrency.SignalLatch;

import java.util.ArrayList;
import java.util.List;

public class NoAccessIgManager extends IGManager implements INoAccessManager {
    public static final NoAccessIgManager INSTANCE = new NoAccessIgManager();

    /**
     * Created fresh for each login and signalled by onActivityResult to release the thread waiting
     * in loginAndWait; while it is still null, an activity result has nothing to signal.
     */
    private SignalLatch mWaitNotifier;

    /**
     * Serializes merge threads so two overlapping adds can't both read the old list and then
     * overwrite each other's additions.
     */
    private final Object mFriendsMergeLock = new Object();

    private NoAccessIgManager() {
    }

    @Override
    @Nullable
    @WorkerThread
    public Intent getUpdateIntentIfNeeded(@NonNull final Context context) {
        final long timeDifferenceInDays = DateUtils.getTimeDifferenceInUnits(System.currentTimeMillis(), AppPreferences.instance.getIgLastFriendsUpdateTime(), DateUtils.TimeUnitCompat.DAYS);
        // For example, a difference of 31 days returns an intent that opens the friends screen
        // directly, while 29 days returns null.
        if (timeDifferenceInDays >= 30L) {
            final Intent intent = new Intent(context, NoAccessInstagramActivity.class);
            intent.putExtra("extra_open_friends_directly", true);
            return intent;
        }

        return null;
    }

    @Override
    @WorkerThread
    public void loginAndWait(@NonNull final FragmentActivity activity, final int requestCode) {
        // The latch is made before the activity starts, so the result that activity produces
        // signals this latch.
        mWaitNotifier = new SignalLatch();

        activity.startActivityForResult(new Intent(activity, NoAccessInstagramActivity.class), requestCode);
        // Waits until onActivityResult, which runs on the UI thread, signals, so this must run on
        // a worker thread.
        mWaitNotifier.await();

        // Login counts as successful only if a current user is now in the cache, for example one
        // stored through setUser.
        final IGCurrentUser currentUser = getCache().getCurrentUser();
        if (currentUser != null) {
            AppPreferences.instance.setInstagramLoggedInWithoutSdk(true);
        }
    }

    @Override
    @WorkerThread
    public void logout() {
        // Runs the shared no-access logout first, then clears the flag so isActive and
        // getAccessTokenState report logged out.
        NoAccessManagerCommon.logout(this);
        AppPreferences.instance.setInstagramLoggedInWithoutSdk(false);
    }

    @Override
    @WorkerThread
    public void prefetchCachableData(final SocialNetworkManagers.DataType... dataTypes) {

    }

    public void addWebViewFriends(final ArrayList<IGFriendUser> newIGFriendUsers) {
        // Not a refresh, so friends whose id is already cached keep their stored data.
        addWebViewFriends(newIGFriendUsers, false);
    }

    private void addWebViewFriends(final ArrayList<IGFriendUser> newIGFriendUsers, final boolean isRefresh) {
        // Null or empty input returns before the update time is touched or a thread is started.
        if (CollectionUtils.isEmptyCollection(newIGFriendUsers)) {
            return;
        }

        // The update time is stored before merging, even if every entry is later skipped.
        AppPreferences.instance.setIgLastFriendsUpdateTime(System.currentTimeMillis());

        new Thread() {
            @Override
            public void run() {
                synchronized (mFriendsMergeLock) {
                // The cache hands back a copy or null, so the list below can be edited without
                // changing cached data until it is stored again.
                ArrayList<IGFriendUser> currentIGFriendUsers = getCache().getFriends();

                ArrayList<IGFriendUser> finalFriends = new ArrayList<>();
                if (!CollectionUtils.isEmptyCollection(currentIGFriendUsers)) {
                    finalFriends.addAll(currentIGFriendUsers);
                }

                List<IGFriendUser> addedFriendsDiff = new ArrayList<>();

                for (final IGFriendUser newIGFriend : newIGFriendUsers) {
                    // Entries with neither a user name nor a first name are dropped.
                    if (StringUtils2.isEmpty(newIGFriend.getUserName()) && StringUtils2.isEmpty(newIGFriend.getFirstName())) {
                        continue;
                    }

                    boolean alreadyExist = false;
                    IGFriendUser friendFromSdk = null;
                    for (IGFriendUser friendUser : finalFriends) {
                        // Friends are matched by id with a linear scan over the merged list.
                        if (newIGFriend.getId().equals(friendUser.getId())) {
                            alreadyExist = true;
                            friendFromSdk = friendUser;
                            break;
                        }
                    }

                    // On refresh, a known friend is replaced unless that would drop its existing image
                    if (!alreadyExist) {
                        addedFriendsDiff.add(newIGFriend);
                    } else if (isRefresh && (friendFromSdk.getSmallImageUrl() == null || newIGFriend.getSmallImageUrl() != null)) {
                        // The replaced entry is removed here and its new version is appended at
                        // the end with the other additions.
                        finalFriends.remove(friendFromSdk);
                        addedFriendsDiff.add(newIGFriend);
                    }
                }

                // When nothing is new, the cache is not written and no event is sent.
                if (CollectionUtils.isEmptyCollection(addedFriendsDiff)) {
                    return;
                }
                finalFriends.addAll(addedFriendsDiff);

                // Existing entries stay in their order, with new ones appended after them.
                getCacheManager().putToHeavyCache(IGCacheManager.GET_FRIENDS_KEY, finalFriends);
                // Listeners hear of the change only once the heavy cache holds the merged list.
                new IGFriendsUpdatedEvent().dispatch();
                }
            }
        }.start();
    }

    public void setUser(IGCurrentUser user) {
        if (getCacheManager() == null) {
            // A missing cache manager triggers init on the singleton before the user is stored.
            NoAccessIgManager.INSTANCE.init();
        }
        getCacheManager().putToLightCache(IGCacheManager.GET_CURRENT_USER_KEY, user);
        // The login event carries this manager, so listeners can tell which manager logged in.
        new SNManagerEventLogIn().setManager(this).dispatch();
    }

    @Nullable
    @Override
    public IGCurrentUser getCurrentUser() {
        // Unlike the parent, this makes no network request; a null cache triggers init before the
        // cached user is read.
        if (getCache() == null) {
            init();
        }
        return getCache().getCurrentUser();
    }

    @Override
    public ArrayList<IGFriendUser> getFriends() {
        // Reads through the cache manager directly, without the parent's null check or
        // synchronization.
        return getCacheManager().getFriends();
    }

    @Override
    public boolean isActive() {
        return AppPreferences.instance.getInstagramLoggedInWithoutSdk();
    }

    @Override
    public TokenState getAccessTokenState() {
        if (AppPreferences.instance.getInstagramLoggedInWithoutSdk()) {
            return TokenState.VALID;
        }

        // Without the flag the state is UNKNOWN, whereas the parent reports VALID.
        return TokenState.UNKNOWN;
    }

    @Override
    public List<IGUser> getBasicDataForIGUsers(List<String> igUserIds) {
        return new ArrayList<>();
    }


    /**
     * Dispatched after each merge that changed the cached friends list.
     */
    public static class IGFriendsUpdatedEvent extends AppEvent {

        @NonNull
        @Override
        public EventType getType() {
            return IGEventType.FRIENDS_UPDATED;
        }
    }

    @Override
    @UiThread
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        if (mWaitNotifier != null) {
            mWaitNotifier.signal();
        }
    }
}
