package com.dormezo.sn_managers.base;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.listeners.ViralActionListener;
import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.base.resources.SMSNManagerResources;
import com.dormezo.syncmeapp.App;

import app.sync.manager.SocialNetworkManagers;

import javax.annotation.Nonnull;

/**
 * This abstract class is the base class for all the social networks that we want to support
 * This class contains method for all the operation that the app support with the social network
 * Access token is needed for authorization from the social network
 * For all visual operation, the ManagerResources will be used
 */
public abstract class SMSNManager<C extends SNAbstractCacheManager, M extends ISMSNCachableMethods, R extends SMSNManagerResources> {
    /**
     * All the cache data that is related for the most of the social networks
     */
    private C mCacheManager;

    /**
     * all the resources that is related for the most of the social networks
     */
    private R mManagerResources;

    /**
     * State of the access token of the social network
     */
    public enum TokenState {
        VALID,
        INVALID,
        UNKNOWN
    }

    /**
     * Subclass should define her relevant resources and create them in this method
     *
     */
    @NonNull
    protected abstract R createResources();

    /**
     * Creates the cache manager, called from init()
     *
     */
    @NonNull
    protected abstract C createCacheManager();

    /**
     * initialization of resources will happen here
     */
    public void init() {
        // Resources are created before the cache manager. Until init() runs, both
        // getManagerResources and getCacheManager return null.
        mManagerResources = createResources();

        mCacheManager = createCacheManager();
        // The cache manager is initialized with the application context, not an activity, so it
        // does not hold on to any screen.
        mCacheManager.init(App.INSTANCE);
    }

    /**
     * clean the cache of the social network
     */
    public void cleanCache() {
        // This goes through getCacheManager, so calling it before init() throws a
        // NullPointerException.
        getCacheManager().clearData();
    }
    /**
     * check if the social network is active
     */
    public abstract boolean isActive();

    /**
     * If this is true, it means this is a child SN class
     */
    public boolean isChild() {
        // Defaults to false. Only subclasses that are child SN classes override this.
        return false;
    }

    @Nonnull
    public abstract SocialNetworkType getNetworkType();

    /**
     * need to login to social network and retrieve access token
     */
    @WorkerThread
    public abstract void loginAndWait(@NonNull final FragmentActivity activity, final int vendorRequestCode);

    /**
     * access the data that is managed in the cache and in the disk
     */
    public abstract M getCache();

    /**
     * Loads the given data types (if needed)
     */
    @WorkerThread
    public abstract void prefetchCachableData(final SocialNetworkManagers.DataType... dataTypes);


    /**
     * this method is being used in order to cancel the user's authorization
     */
    @WorkerThread
    public abstract void logout();

    /**
     * this method check the validity of a social network
     */
    @WorkerThread
    public abstract TokenState getAccessTokenState();

    /**
     * Get the resources of this class. Do not make this public in the future
     */
    protected R getManagerResources() {
        // Null until init() has run. It is protected, so only subclasses can reach the resources.
        return mManagerResources;
    }

    /**
     * Will notify the resources on activity result
     *
     * @param requestCode      The integer request code originally supplied to
     *                         startActivityForResult(), allowing you to identify who this
     *                         result came from.
     * @param resultCode       The integer result code returned by the child activity
     *                         through its setResult().
     * @param data             An Intent, which can return result data to the caller
     *                         (various data can be attached to Intent "extras").
     */
    @UiThread
    public abstract void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data);

    /**
     * @return the cache manager
     */
    public C getCacheManager() {
        // Null until init() has run.
        return mCacheManager;
    }

    /**
     * indicates to DormeZo if the SN is viral after login
     */
    public boolean isViralAfterLogin() {
        // Defaults to false. Subclasses override it to report that they are viral after login.
        return false;
    }

    /**
     * Shows this network's invite-friends dialog. A network without one reports failure at once.
     */
    @UiThread
    public void showInviteFriendsDialog(@NonNull Activity activity, @NonNull ViralActionListener listener, int requestCode) {
        listener.onViralActionDone(false);
    }
}
