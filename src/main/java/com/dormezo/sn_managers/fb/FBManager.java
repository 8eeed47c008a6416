/*
 * Facebook social network manager, used through the shared INSTANCE, whose main logic maintains
 * the cached friend list. addWebViewFriends works on a new thread under mFriendsCacheLock: it
 * drops incoming friends that are already cached or ignored, moves those lacking a first name or
 * uid into the ignored set, stores the rest under WEBVIEW_FRIENDS_KEY, merges cached taggable
 * friends into the existing friends through mergeFriends, folds the webview friends in, saves the
 * result under GET_FRIENDS_KEY and dispatches FacebookFriendsUpdatedEvent.
 * getBasicDataForFBUsersEx separately builds FBUser records from server results keyed by phone.
 */
package com.dormezo.sn_managers.fb;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.util.StringUtils2;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.facebook.share.widget.AppInviteDialog;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.fb.api.IFBCachableMethods;
import com.dormezo.sn_managers.fb.api.IFBMethods;
import com.dormezo.sn_managers.fb.cache.FBCacheManager;
import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.sn_managers.fb.entities.FBFriendUser;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sn_managers.fb.resources.FBManagerResources;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.NamesHelper;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;

import app.sync.manager.SocialNetworkManagers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import app.collections.CollectionUtils;

import app.events.AppEvent;
import app.events.EventType;

public class FBManager extends SMSNManager<FBCacheManager, IFBCachableMethods, FBManagerResources> implements IFBMethods {
    /**
     * The one instance this class creates itself; because the constructor is protected, only this
     * package and subclasses can create others.
     */
    public static final FBManager INSTANCE = new FBManager();

    /**
     * Read and written only inside the synchronized init, which it turns into a one-time call.
     */
    private boolean mIsInitialized = false;

    /**
     * Held by addWebViewFriends around its whole read, merge and write of the friends cache, so
     * two overlapping calls, each on its own thread, cannot both read the old list and let the
     * later write discard the other's additions.
     */
    private final Object mFriendsCacheLock = new Object();

    protected FBManager() {
    }

    /**
     * Dispatched by addWebViewFriends only after GET_FRIENDS_KEY holds the merged list, so a
     * handler can read the updated friends from the cache.
     */
    public static class FacebookFriendsUpdatedEvent extends AppEvent {

        @NonNull
        @Override
        public EventType getType() {
            return FBEventType.FACEBOOK_FRIENDS_UPDATED;
        }
    }

    /**
     * Returns immediately; the work runs on a new thread for each call. When no incoming friend is
     * new, nothing is cached and no event is sent.
     */
    public void addWebViewFriends(@NonNull final ArrayList<FBFriendUser> webviewFriends) {
        new Thread() {
            @Override
            public void run() {
                synchronized (mFriendsCacheLock) {
                // Copying into a fresh list turns a null or empty cache into an empty list, so
                // neither the duplicate scan nor mergeFriends receives null.
                ArrayList<FBFriendUser> existingFriends = getCache().getFriends();
                ArrayList<FBFriendUser> friends = new ArrayList<>();
                if (!CollectionUtils.isEmptyCollection(existingFriends)) {
                    friends.addAll(existingFriends);
                }

                // This set is modified further down: the uid of each new friend lacking a first
                // name or uid is added to it.
                Set<String> ignoredIds = getCacheManager().getIgnoredFriendIds();

                List<FBFriendUser> newFriends = new ArrayList<>();
                // This loop reads the method parameter; the local list with the same name declared
                // further down shadows it only from that declaration onward.
                for (FBFriendUser friend : webviewFriends) {
                    boolean shouldAdd = true;
                    boolean ignore = ignoredIds.contains(friend.getId());
                    // Linear scan by getId against the cached copy. Two input entries with the
                    // same id both pass here; the id check in mergeWebviewFriendsWithFriends then
                    // keeps only the first one in the merged list.
                    for (FBFriendUser existingFriend : friends) {
                        if (friend.getId().equals(existingFriend.getId())) {
                            shouldAdd = false;
                            break;
                        }
                    }

                    if (shouldAdd && !ignore) {
                        newFriends.add(friend);
                    }
                }

                // With no new friends, neither cache key is written and no event is dispatched.
                if (CollectionUtils.isEmptyCollection(newFriends)) return;

                //friends without a first name or an id are added to the ignored list instead
                ArrayList<FBFriendUser> webviewFriends = new ArrayList<>();
                for (FBUser user : newFriends) {
                    // Validity is judged by getFirstName and getUid, whereas the filters above
                    // compared getId.
                    if (!StringUtils2.isEmpty(user.getFirstName()) && !StringUtils2.isEmpty(user.getUid())) {
                        FBFriendUser newFriend = new FBFriendUser(user);
                        newFriend.setFriend(true);
                        webviewFriends.add(newFriend);
                    } else {
                        ignoredIds.add(user.getUid());
                    }
                }

                //put the clean webview friend list
                getCacheManager().putToHeavyCache("WEBVIEW_FRIENDS_KEY", webviewFriends);

                //now merge with cached taggable friends
                List<FBFriendUser> taggableFriends = getCacheManager().getTaggableFriends();
                // With true, a matched pair keeps the cached friend object. This list is then
                // modified in place by mergeWebviewFriendsWithFriends, whose return value is not
                // needed.
                ArrayList<FBFriendUser> mergedFriends = mergeFriends(taggableFriends, friends, true);

                //now merge with webview friends
                mergeWebviewFriendsWithFriends(webviewFriends, mergedFriends);

                //finally put them to cache
                getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", mergedFriends);

                // Dispatched from the worker thread while mFriendsCacheLock is still held.
                new FacebookFriendsUpdatedEvent().dispatch();
                }
            }
        }.start();
    }

    /**
     * Folds each incoming friend into mergedFriends in place and returns that same list;
     * addWebViewFriends passes its webview list as taggableFriends. A friend whose id is already
     * present is skipped, and any other friend is appended. Example: mergedFriends holds X with id
     * 1, name Ann Lee and API level 2, and the incoming W has id 9 and name Ann Lee, so no id
     * matches, X is marked, W is added and X removed, leaving [W]. A null input returns
     * mergedFriends unchanged.
     */
    @NonNull
    protected ArrayList<FBFriendUser> mergeWebviewFriendsWithFriends(@Nullable final List<FBFriendUser> taggableFriends, @NonNull final ArrayList<FBFriendUser> mergedFriends) {
        if (taggableFriends != null) {
            for (FBFriendUser taggableFriend : taggableFriends) {
                boolean addFriend = true;
                // Only the last same-name friend seen before the scan stops is remembered, so at
                // most one entry is removed for each incoming friend.
                FBFriendUser removedFriend = null;
                for (FBFriendUser friend : mergedFriends) {
                    if (friend.getId().equals(taggableFriend.getId())) {
                        addFriend = false;
                        break;
                    } else if (friend.getFullName() != null && friend.getFullName().equals(taggableFriend.getFullName()) && friend.getAPILevel() != 0) {
                        //a friend with the same name and a non-zero API level gets replaced
                        removedFriend = friend;
                    }
                }

                // Adding and removing happen only after the scan, because changing mergedFriends
                // while the for-each iterates over it would throw ConcurrentModificationException.
                if (addFriend) {
                    mergedFriends.add(taggableFriend);
                }

                if (removedFriend != null) {
                    mergedFriends.remove(removedFriend);
                }
            }
        }
        return mergedFriends;
    }

    /**
     * Combines taggable friends with allFriends into a new list by pairing friends that share a
     * display name. taggableIDIsCorrect decides which object of a matched pair goes into the
     * result: true keeps the allFriends object, and false keeps the taggable object after copying
     * the other's uid onto it. Friends are grouped through HashMaps, so the result order does not
     * follow either input.
     */
    @NonNull
    private ArrayList<FBFriendUser> mergeFriends(final List<FBFriendUser> taggableFriends, final List<FBFriendUser> allFriends, boolean taggableIDIsCorrect) {
        final ArrayList<FBFriendUser> result = new ArrayList<>();

        // With no taggable friends, the result is just a copy of allFriends.
        if (CollectionUtils.isEmptyCollection(taggableFriends)) {
            result.addAll(allFriends);
            return result;
        }

        //key-value pair: name -> list of friend objects with this name
        final HashMap<String, CopyOnWriteArrayList<FBFriendUser>> mapOfTaggableFriends = buildFriendsMapByName(taggableFriends);
        // Both lists are bucketed by the same name rule, so looking up a taggable name finds only
        // cached friends with an identical display name.
        final HashMap<String, CopyOnWriteArrayList<FBFriendUser>> mapOfAllFriends = buildFriendsMapByName(allFriends);

        for (Map.Entry<String, CopyOnWriteArrayList<FBFriendUser>> nameToFriendsBucket : mapOfTaggableFriends.entrySet()) {
            final CopyOnWriteArrayList<FBFriendUser> taggableFriendsBucket = nameToFriendsBucket.getValue();
            final CopyOnWriteArrayList<FBFriendUser> allFriendsBucket = mapOfAllFriends.get(nameToFriendsBucket.getKey());

            //if bucket exists for EXISTING name
            if (!CollectionUtils.isEmptyCollection(allFriendsBucket)) {
                //  if same id or same picture -> merge.
                for (FBFriendUser friend1 : taggableFriendsBucket) {
                    // Buckets are CopyOnWriteArrayLists, so these loops walk snapshots and the
                    // removals below do not throw during iteration.
                    for (FBFriendUser friend2 : allFriendsBucket) {
                        // Example: taggable T and cached C are both named Ann Lee and have
                        // different uids, but both images end in /p1.jpg, so they match by picture
                        // token; with the flag true, C is added and both leave their buckets.
                        if (areFriendsEqual(friend1, friend2)) {
                            if (taggableIDIsCorrect) {
                                result.add(friend2);
                            } else {
                                friend1.setUid(friend2.getUid());
                                result.add(friend1);
                            }

                            taggableFriendsBucket.remove(friend1);
                            allFriendsBucket.remove(friend2);
                        }
                    }
                }

                //if it has the same SINGLE item in buckets -> treat as we have same user, despite the fact that it's not certain thet both pictures identical.
                if (taggableFriendsBucket.size() == 1 && allFriendsBucket.size() == 1) {
                    // Example: T and C are both named Bo Ek, with different uids and images, so
                    // nothing matched above and one friend is left in each bucket; they are still
                    // taken as the same person and, with the flag true, C is added.
                    if (taggableIDIsCorrect) {
                        result.add(allFriendsBucket.get(0));
                    } else {
                        FBFriendUser friendUser = taggableFriendsBucket.get(0);
                        friendUser.setUid(allFriendsBucket.get(0).getUid());
                        result.add(friendUser);
                    }
                    // continue keeps the single taggable entry from also being added below.
                    continue;
                }
            }
            // add all remaining friends of the bucket.
            if (!CollectionUtils.isEmptyCollection(taggableFriendsBucket)) {
                // Unmatched taggable friends are added. Cached friends still left in a bucket
                // whose name also appears among the taggable friends are not added here, nor by
                // the final loop, which only takes names missing from the taggable map.
                result.addAll(taggableFriendsBucket);
            }
        }

        // cached friends whose name no taggable friend has are kept as they are.
        for (Map.Entry<String, CopyOnWriteArrayList<FBFriendUser>> nameToFriendsBucket : mapOfAllFriends.entrySet()) {
            if (!mapOfTaggableFriends.containsKey(nameToFriendsBucket.getKey())) {
                result.addAll(nameToFriendsBucket.getValue());
            }
        }

        return result;
    }

    /**
     * Groups friends by display name, using getFullName when set and otherwise first plus last
     * name through NamesHelper; each bucket keeps its friends in input order, so two Ann Lee
     * entries form one bucket of two.
     */
    private HashMap<String, CopyOnWriteArrayList<FBFriendUser>> buildFriendsMapByName(final List<FBFriendUser> friends) {
        HashMap<String, CopyOnWriteArrayList<FBFriendUser>> nameToFriendsMap = new HashMap<>();

        for (FBFriendUser friend : friends) {
            String name = (friend.getFullName() != null) ? friend.getFullName() : NamesHelper.getFullName(friend.getFirstName(), null, friend.getLastName());
            CopyOnWriteArrayList<FBFriendUser> bucket = nameToFriendsMap.get(name);
            if (bucket == null) {
                bucket = new CopyOnWriteArrayList<>();
            }
            bucket.add(friend);
            nameToFriendsMap.put(name, bucket);
        }

        return nameToFriendsMap;
    }

    /**
     * Friends are equal when their uids match as text. Otherwise their images are compared by the
     * part between the last slash and the first .jpg, so .../a/123_n.jpg?x=1 yields 123_n, and a
     * URL without .jpg uses the text after its last slash; as a last check the whole URLs are
     * compared.
     */
    private boolean areFriendsEqual(final FBFriendUser friendOne, final FBFriendUser friendTwo) {
        if (TextUtils.equals(friendOne.getUid(), friendTwo.getUid())) {
            return true;
        } else {
            String id1 = StringUtils.substringAfterLast(StringUtils.substringBefore(friendOne.getSmallImageUrl(), ".jpg"), "/");
            String id2 = StringUtils.substringAfterLast(StringUtils.substringBefore(friendTwo.getSmallImageUrl(), ".jpg"), "/");

            return TextUtils.equals(id1, id2) || TextUtils.equals(friendOne.getSmallImageUrl(), friendTwo.getSmallImageUrl());
        }
    }

    @WorkerThread
    @Override
    public void logout() {

    }

    @WorkerThread
    @Override
    public void loginAndWait(@NonNull FragmentActivity activity, int scope) {

    }

    @UiThread
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    @Override
    @Nullable
    public FBCurrentUser getCurrentUser() {
        return null;
    }

    @Override
    @Nullable
    public Long getCurrentUserCacheTime() {
        return getCache().getCurrentUserCacheTime();
    }

    @Override
    @Nullable
    public ArrayList<FBFriendUser> getFriends() {
        return null;
    }

    @Override
    @Nullable
    public List<FBFriendUser> getBestFriends() {
        return null;
    }

    @Override
    @Nullable
    public Long getFriendsCacheTime() {
        return getCache().getFriendsCacheTime();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Whether the Facebook SDK can show its app-invite dialog on this device.
     */
    public boolean canShowInvite() {
        return AppInviteDialog.canShow();
    }

    @Override
    @NotNull
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.FACEBOOK;
    }

    @Override
    @Nullable
    public List<FBUser> getBasicDataForFBUsers(@NonNull List<String> fbids) {
        return null;
    }

    /**
     * Builds one FBUser for each phone whose count in phonesMap is at least 2 and that has an
     * entry in fromServer; a null fromServer gives an empty list. Example: phonesMap {p1:1, p2:3},
     * with fromServer holding p2, gives one user whose uid is p2. Output order follows the HashMap
     * iteration of phonesMap.
     */
    @NonNull
    public List<FBUser> getBasicDataForFBUsersEx(@NonNull HashMap<String, Integer> phonesMap, Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject> fromServer) {
        List<FBUser> response = new ArrayList<>();
        if (fromServer == null) return response;

        List<String> phones = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : phonesMap.entrySet()) {
            if (entry.getValue() < 2) continue;
            phones.add(entry.getKey());
        }

        for (String phone : phones) {
            final DCGetNetworksByPhoneResponse.NetworkBasicObject fbObjectOnServer = fromServer.get(phone);
            if (fbObjectOnServer == null) continue;

            final FBUser fbUser = new FBUser();

            // Without a first name, only a localized placeholder first name is set; the middle,
            // last and full names stay unset.
            if (StringUtils2.isEmpty(fbObjectOnServer.firstName)) {
                fbUser.setFirstName(App.INSTANCE.getString(R.string.com_dormezo_unknown));
            } else {
                fbUser.setFirstName(fbObjectOnServer.firstName);
                fbUser.setMiddleName(fbObjectOnServer.middleName);
                fbUser.setLastName(fbObjectOnServer.lastName);
                fbUser.setFullName(NamesHelper.getFullName(fbObjectOnServer.firstName, fbObjectOnServer.middleName, fbObjectOnServer.lastName));
            }

            // The phone key becomes the uid, so these records are identified by phone rather than
            // by a network id.
            fbUser.setUid(phone);
            fbUser.setSmallImageUrl(fbObjectOnServer.thumbnailUrl);
            fbUser.setBigImageUrl(fbObjectOnServer.bigPhotoUrl);
            response.add(fbUser);
        }

        return response;
    }

    @Nullable
    @Override
    public TokenState getAccessTokenState() {
        return null;
    }

    /**
     * Runs super.init at most once per instance. The flag is set only after super.init returns, so
     * if it throws, a later call tries again; synchronized keeps two threads from both passing the
     * check.
     */
    @Override
    public synchronized void init() {
        if (mIsInitialized) return;

        super.init();

        mIsInitialized = true;
    }

    /**
     * Calls the getter for each requested type among ME, FRIENDS and BEST_FRIENDS. Each type is
     * checked once, so a type listed twice still has its getter called once; nothing happens
     * unless isActive returns true. Synchronized on the instance, like init.
     */
    @WorkerThread
    @Override
    public synchronized void prefetchCachableData(SocialNetworkManagers.DataType... dataTypesToPrefetch) {
        if (!isActive()) return;

        List<SocialNetworkManagers.DataType> dataTypesToPrefetchList = Arrays.asList(dataTypesToPrefetch);

        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.ME)) {
            getCurrentUser();
        }

        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.FRIENDS)) {
            getFriends();
        }

        if (dataTypesToPrefetchList.contains(SocialNetworkManagers.DataType.BEST_FRIENDS)) {
            getBestFriends();
        }
    }

    /**
     * Factory override that gives the parent a cache manager bound to the FACEBOOK network type.
     */
    @NonNull
    @Override
    protected FBCacheManager createCacheManager() {
        return new FBCacheManager(SocialNetworkType.FACEBOOK);
    }

    @Override
    protected @NonNull FBManagerResources createResources() {
        return new FBManagerResources();
    }

    /**
     * Returns whatever getCacheManager returns, typed as IFBCachableMethods; the cache-time
     * getters and addWebViewFriends read the cache through it.
     */
    @Override
    public IFBCachableMethods getCache() {
        return getCacheManager();
    }
}
