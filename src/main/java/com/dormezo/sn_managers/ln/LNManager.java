/*
 * Singleton LinkedIn manager built on SMSNManager. Its factory methods give the base class a
 * LinkedIn cache manager and resources, and the data getters read straight from that cache instead
 * of calling the network. Whether the manager counts as active depends only on a stored LinkedIn
 * access token, which gates both logout and prefetching. init runs the base initialisation at most
 * once per instance.
 */
package com.dormezo.sn_managers.ln;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.ln.api.ILNCachableMethods;
import com.dormezo.sn_managers.ln.api.ILNMethods;
import com.dormezo.sn_managers.ln.cache.LNCacheManager;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNFriendUser;
import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sn_managers.ln.resources.LNMnagerResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;

import org.jetbrains.annotations.NotNull;

public class LNManager extends SMSNManager<LNCacheManager, ILNCachableMethods, LNMnagerResources> implements ILNMethods {
    /**
     * NoAccessLnManager creates its own, separate instance through the package-private
     * constructor, so this object is not the only LNManager.
     */
    public static final LNManager INSTANCE = new LNManager();

    /**
     * Read and set only inside the synchronized init, so the check and the set cannot interleave
     * between threads.
     */
    private boolean mIsInitialized;

    /**
     * Creates a new instance of this class.
     */
    LNManager() {
    }

    @Override
    @NotNull
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.LINKEDIN;
    }

    @Override
    @NonNull
    protected LNCacheManager createCacheManager() {
        return new LNCacheManager(SocialNetworkType.LINKEDIN);
    }

    @Override
    @NonNull
    protected LNMnagerResources createResources() {
        return new LNMnagerResources();
    }

    @Override
    public ILNCachableMethods getCache() {
        return getCacheManager();
    }

    @Override
    public synchronized void init() {
        if (mIsInitialized) {
            return;
        }
        super.init();
        mIsInitialized = true;
    }

    @Override
    public boolean isActive() {
        return AppPreferences.instance.getLinkedinAccessToken() != null;
    }

    @WorkerThread
    @Override
    public void loginAndWait(@NonNull final FragmentActivity activity, int requestCode) {
    }

    @WorkerThread
    @Override
    public synchronized void logout() {
        if (!isActive()) {
            return;
        }

        // The light cache save runs after the clear, so it sees the emptied state.
        getCacheManager().clearData();
        getCacheManager().forceSaveLightCache();
    }

    @UiThread
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @WorkerThread
    @Override
    public synchronized void prefetchCachableData(SocialNetworkManagers.DataType... dataTypes) {
        if (!isActive()) {
            return;
        }

        // The requested getters are called and their results discarded; duplicate types have no
        // extra effect, and a call with no types does nothing.
        List<SocialNetworkManagers.DataType> dataTypesList = Arrays.asList(dataTypes);
        if (dataTypesList.contains(SocialNetworkManagers.DataType.ME)) {
            getCurrentUser();
        }
        if (dataTypesList.contains(SocialNetworkManagers.DataType.FRIENDS)) {
            getFriends();
        }
    }

    @Override
    public SMSNManager.TokenState getAccessTokenState() {
        // Always UNKNOWN here because no token check is made; the subclass overrides this.
        return SMSNManager.TokenState.UNKNOWN;
    }

    @Override
    public LNCurrentUser getCurrentUser() {
        return getCache().getCurrentUser();
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getCache().getCurrentUserCacheTime();
    }

    @Override
    public synchronized ArrayList<LNFriendUser> getFriends() {
        return getCache().getFriends();
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getCache().getFriendsCacheTime();
    }

    @Override
    public List<LNUser> getBasicDataForLNUsers(List<String> ids) {
        // Returns a new empty list for any input, so callers may modify it freely.
        return new ArrayList<>();
    }
}
