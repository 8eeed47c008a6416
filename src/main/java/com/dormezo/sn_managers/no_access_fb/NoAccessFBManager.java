/*
 * A singleton Facebook manager whose signed-in state is a stored preference flag and whose friends
 * come from lists handed to addWebViewFriends. That method merges them into two cached lists on a
 * background thread and dispatches an update event; getFriends reads and merges them back.
 * loginAndWait blocks on a latch that onActivityResult releases, and logout saves the old user's
 * id and photo so setUser can restore the photo on a later login. Phone-number lookups return
 * nothing.
 */
package com.dormezo.sn_managers.no_access_fb;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.sync.manager.SocialNetworkManagers;
import app.collections.CollectionUtils;
import app.prefs.AppPreferences;
import app.util.DateUtils;
import logging.Logger;

import com.dormezo.activities.fb.NoAccessFacebookLoginActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.base.api.INoAccessManager;
import com.dormezo.sn_managers.base.no_access.NoAccessManagerCommon;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.fb.FBManager;
import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.sn_managers.fb.entities.FBFriendUser;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.syncmecore.concurrency.SignalLatch;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NoAccessFBManager extends FBManager implements INoAccessManager{
  public static final NoAccessFBManager INSTANCE = new NoAccessFBManager();
  public static final String FACEBOOK_FRIENDS_URL = "https://www.facebook.com/me/friends";
  public static final String FACEBOOK_FALLBACK_FRIENDS_URL = "https://m.facebook.com/friends/center/friends";
  /**
   * Same string as FACEBOOK_FRIENDS_URL, not a separate page.
   */
  public static final String LOGIN_URL = FACEBOOK_FRIENDS_URL;

  private NoAccessFBManager() {
  }

  /**
   * Nested loop over both lists: each response user whose id matches a web view user takes its
   * small and big URLs; if an id repeats in webViewFriends, the last match wins.
   */
  private void updatePhotos(final List<FBFriendUser> responseFriends, final List<FBFriendUser> webViewFriends) {

    //fix small pictures
    for (FBFriendUser responseUser : responseFriends)
      for (FBFriendUser webViewUser : webViewFriends)
        if (responseUser.getId().equals(webViewUser.getId())) {
          responseUser.setSmallImageUrl(webViewUser.getSmallImageUrl());
          responseUser.setBigImageUrl(webViewUser.getBigImageUrl());
        }
  }

  @Override
  public void addWebViewFriends(@NonNull final ArrayList<FBFriendUser> webViewFriends){
    // An empty list returns early, so the last-update time read by getUpdateIntentIfNeeded is not
    // refreshed.
    if (webViewFriends.isEmpty())
      return;

    AppPreferences.instance.setFacebookLastFriendsUpdateTime(System.currentTimeMillis());

    new Thread() {
      @Override
      public void run() {
        final ArrayList<FBFriendUser> allFriends = new ArrayList<>();
        final ArrayList<FBFriendUser> existingFriends = getCache().getFriends();
        if (!CollectionUtils.isEmptyCollection(existingFriends))
          allFriends.addAll(existingFriends);
        final List<FBFriendUser> friendsDiff = new ArrayList<>();

        // Only ids not already cached are added. allFriends is not updated inside this loop, so
        // friendsDiff is also checked and an id repeated in webViewFriends is added only once.
        for (final FBFriendUser webViewFriend : webViewFriends) {
          boolean alreadyHaveFriend = false;
          for (final FBFriendUser friend : allFriends) {
            if (webViewFriend.getId().equals(friend.getId())) {
              alreadyHaveFriend = true;
              break;
            }
          }
          for (final FBFriendUser newFriend : friendsDiff) {
            if (alreadyHaveFriend)
              break;
            if (webViewFriend.getId().equals(newFriend.getId()))
              alreadyHaveFriend = true;
          }

          if (!alreadyHaveFriend)
            friendsDiff.add(webViewFriend);
        }

        // Example: cached ids 1 and 2 with incoming 2, 3, 3 give friendsDiff [3] and allFriends
        // [1, 2, 3].
        allFriends.addAll(friendsDiff);
        final ArrayList<FBFriendUser> webViewFriendsToCache = new ArrayList<>();
        final ArrayList<FBFriendUser> savedWebViewFriends = getCacheManager().getWebViewFriends();
        if (!CollectionUtils.isEmptyCollection(savedWebViewFriends))
          webViewFriendsToCache.addAll(savedWebViewFriends);
        webViewFriendsToCache.addAll(friendsDiff);
        // Photos are refreshed after the merge, so an already-cached friend such as id 2 above
        // also takes the newest URLs from this batch.
        NoAccessFBManager.this.updatePhotos(webViewFriendsToCache, webViewFriends);
        NoAccessFBManager.this.updatePhotos(allFriends, webViewFriends);

        getCacheManager().putToHeavyCache("WEBVIEW_FRIENDS_KEY", webViewFriendsToCache);
        getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", allFriends);

        // Dispatched only after both cache writes have been issued.
        new FBManager.FacebookFriendsUpdatedEvent().dispatch();
      }
    }.start();
  }

  @Override
  public Intent getUpdateIntentIfNeeded(@NonNull Context context) {
    // Once 14 or more days have passed since the last non-empty addWebViewFriends call, returns an
    // intent for the login activity with "extra_open_friends_directly" set to true; otherwise
    // null.
    if (DateUtils.getTimeDifferenceInUnits(System.currentTimeMillis(), AppPreferences.instance.getFacebookLastFriendsUpdateTime(), DateUtils.TimeUnitCompat.DAYS) >= 14L) {
      Intent intent = new Intent(context, NoAccessFacebookLoginActivity.class);
      intent.putExtra("extra_open_friends_directly", true);
      return intent;
    }

    return null;
  }

  @Override
  @WorkerThread
  public void loginAndWait(@NonNull FragmentActivity activity, final int reqCode){
    mWaitNotifier = new SignalLatch();
    final Intent intent = new Intent(activity, NoAccessFacebookLoginActivity.class);
    activity.startActivityForResult(intent, reqCode);
    // Blocks until onActivityResult signals; that callback is marked @UiThread, so calling this on
    // the UI thread would wait on itself.
    mWaitNotifier.await();

    // The flag read by isActive and getAccessTokenState is set only if a current user is cached by
    // the time the activity returns.
    if (getCache().getCurrentUser() != null)
      AppPreferences.instance.setLoggedInWithoutSdk(true);
  }

  @UiThread
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Read into a local once, so the null check and the signal use the same latch; any request or
    // result code releases it.
    final SignalLatch waitNotifier = mWaitNotifier;
    if (waitNotifier != null) {
      waitNotifier.signal();
    }
  }

  private SignalLatch mWaitNotifier;

  @Override
  public boolean isActive() {
    return AppPreferences.instance.getLoggedInWithoutSdk();
  }

  @Override
  public SMSNManager.TokenState getAccessTokenState() {
    // Only the preference is consulted: true gives VALID, false gives UNKNOWN.
    return AppPreferences.instance.getLoggedInWithoutSdk() ? SMSNManager.TokenState.VALID : SMSNManager.TokenState.UNKNOWN;
  }

  @Nullable
  @Override
  public synchronized ArrayList<FBFriendUser> getFriends() {
    final ArrayList<FBFriendUser> friendsFromWebviewGraph = getCacheManager().getFriends();
    ArrayList<FBFriendUser> friendsFromWebviewView;
    if (!CollectionUtils.isEmptyCollection(friendsFromWebviewGraph)) {
      // When the friend cache has entries, the saved web view friends are merged with a new copy
      // of that list; otherwise the saved web view list is returned as is.
      friendsFromWebviewView = mergeWebviewFriendsWithFriends(getCacheManager().getWebViewFriends(), new ArrayList<>(friendsFromWebviewGraph));
    } else
      friendsFromWebviewView = getCacheManager().getWebViewFriends();

    if (!CollectionUtils.isEmptyCollection(friendsFromWebviewView)) {
      // remember the current image urls once as the pre-scrape ones
      if (!AppPreferences.instance.isFacebookImagesBeforeScrapeSaved()) {
        for (FBUser user : friendsFromWebviewView) {
          user.setSmallImageBeforeScrapeUrl(user.getSmallImageUrl());
          user.setBigImageUrlBeforeScrapeUrl(user.getBigImageUrl());
        }
        // The list just built, merged or not, is written back under the web view key so the
        // recorded before-scrape URLs persist.
        getCacheManager().putToHeavyCache("WEBVIEW_FRIENDS_KEY", friendsFromWebviewView);
        AppPreferences.instance.setFacebookImagesBeforeScrapeSaved(true);
      }
    } else
      AppPreferences.instance.setFacebookImagesBeforeScrapeSaved(true);

    return friendsFromWebviewView;
  }

  @Override
  @WorkerThread
  public void logout() {
    final FBCurrentUser currentUser = getCurrentUser();
    if(currentUser!=null) {
      // Saved before the common logout so setUser can later match a returning user by this id and
      // restore this small photo.
      AppPreferences.instance.setOldFacebookUserId(currentUser.getSocialNetworkId());
      if(currentUser.getSmallImageUrl()!=null)
        AppPreferences.instance.setOldFacebookUserSmallPhotoUrl(currentUser.getSmallImageUrl());
    }

    NoAccessManagerCommon.logout(this);
    // Cleared last; isActive then returns false and the token state becomes UNKNOWN.
    AppPreferences.instance.setLoggedInWithoutSdk(false);
  }

  @NotNull
  @Override
  public SocialNetworkType getNetworkType() {
    return SocialNetworkType.FACEBOOK;
  }

  public void setUser(@NonNull final FBCurrentUser user) {
    // Lazy initialisation through the singleton, for calls that arrive before the cache manager
    // exists.
    if (getCacheManager() == null)
      INSTANCE.init();

    try {
      // Restores a photo only when the incoming user has neither URL and its id equals the one
      // logout saved; the saved small URL fills both sizes. Example: logout stored id "A" with a
      // photo, so a later login as "A" with no images gets that photo back.
      if (user.getSmallImageUrl() == null && user.getBigImageUrl() == null
          && user.getSocialNetworkId() != null && user.getSocialNetworkId().equals(AppPreferences.instance.getOldFacebookUserId())
          && AppPreferences.instance.getOldFacebookUserSmallPhotoUrl() != null) {
        user.setSmallImageUrl(AppPreferences.instance.getOldFacebookUserSmallPhotoUrl());
        user.setBigImageUrl(AppPreferences.instance.getOldFacebookUserSmallPhotoUrl());
      }
    } catch (Exception e) {
      // A failure while restoring is only logged; the user is still cached and the login event
      // still dispatched.
      Logger.logThrowable(e);
    }

    getCacheManager().putToLightCache("GET_CURRENT_USER_KEY", user);
    new SNManagerEventLogIn().setManager(this).dispatch();
  }

  @Nullable
  @Override
  public FBCurrentUser getCurrentUser() {
    if (getCacheManager() == null)
      INSTANCE.init();
    return getCache().getCurrentUser();
  }

  @NotNull
  @Override
  public List<FBUser> getBasicDataForFBUsers(@NotNull List<String> phoneNumbers) {
    return new ArrayList<>();
  }

  @NotNull
  @Override
  public List<FBUser> getBasicDataForFBUsersEx(@NotNull HashMap<String, Integer> filteredPhoneNumbers, Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject> facebookMap) {
    // Drops facebookMap and the integer values and passes only the phone-number keys, so it also
    // returns an empty list.
    return getBasicDataForFBUsers(new ArrayList<>(filteredPhoneNumbers.keySet()));
  }

  @Override
  @WorkerThread
  public void prefetchCachableData(SocialNetworkManagers.DataType... dataTypes) {
  }
}
