/*
 * Handles VK sign-in over OAuth 2 and keeps the request executor that later calls use.
 * loginAndWait launches the login activity and blocks on a SignalLatch until one of three paths
 * signals it: the login-activity canceled or closed event, a null outcome from NetworkLoginWaiter,
 * or the end of the background token exchange. A successful exchange stores the token and user id
 * in AppPreferences, replaces the executor and dispatches a login event; logOut clears that state
 * and dispatches a logout event. The OAuth service is built once and shared by the authorization
 * URL, the token exchange and each executor.
 */
package com.dormezo.sn_managers.vk.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.github.scribejava.apis.VkontakteApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.dormezo.activities.vk.VKLoginActivity;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogOut;
import com.dormezo.sn_managers.events.sn.vk.VKEventType;
import com.dormezo.sn_managers.vk.VKManager;
import com.dormezo.sn_managers.vk.cache.IVKPrivateCacheProvider;
import com.dormezo.sn_managers.vk.resources.VKManagerResources;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.concurrency.SignalLatch;
import com.dormezo.utils.ILogInWaiter;
import com.dormezo.utils.NetworkLoginWaiter;

import app.prefs.AppPreferences;
import app.prefs.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.AppEvent;
import app.events.EventBus;

import com.dormezo.syncmecore.callbacks.CallbackResult;
import com.dormezo.syncmecore.callbacks.ResultCallback;

import app.contacts.util.CookieCleaner;

import logging.Logger;

public class VKManagerLoginHelper {
    private final VKManagerResources mManagerResources;
    /**
     * Redirect target registered with the OAuth service and handed to the login activity along
     * with the authorization URL.
     */
    private final String OAUTH_CALLBACK_URL = "https://oauth.vk.com/blank.html";
    private OAuth20Service mAuth20Service;
    /**
     * Null while signed out, so callers of getVKRequestExecutor must handle null.
     */
    private VKRequestExecutor mVKRequestExecutor;

    public VKManagerLoginHelper(VKManagerResources managerResources, IVKPrivateCacheProvider privateCacheProvider) {
        mManagerResources = managerResources;
        final OAuth2AccessToken accessToken = AppPreferences.instance.getVkAccessToken();
        // Restores the signed-in state from a saved token, so no login is needed after a restart;
        // without one it stays null until a login completes.
        mVKRequestExecutor = accessToken != null ? createVkRequestExecutor(accessToken) : null;
    }

    private OAuth20Service createOuthService() {
        // Built lazily and cached, so the authorization URL and the later code-for-token exchange
        // use the same service configuration.
        if (mAuth20Service == null) {
            mAuth20Service = new ServiceBuilder(ServerUrls.instance.getUrlQuaternary())
                    .apiKey(ServerUrls.instance.getUrlQuaternary())
                    .apiSecret(ServerUrls.instance.getUrlQuinary())
                    .callback(OAUTH_CALLBACK_URL)
                    .defaultScope(mManagerResources.getPermissions())
                    .build(VkontakteApi.instance());
        }
        return mAuth20Service;
    }

    private VKRequestExecutor createVkRequestExecutor(@NonNull OAuth2AccessToken vkToken) {
        return new VKRequestExecutor(vkToken, createOuthService());
    }

    public VKRequestExecutor getVKRequestExecutor() {
        return mVKRequestExecutor;
    }

    public void loginAndWait() {
        final SignalLatch wn = new SignalLatch();

        startLoginProcess(wn);

        // The listener removes itself on its first event, so it signals at most once.
        EventBus.register(new EventBus.EventListener() {
            @Override
            public void onEventDispatched(@NonNull final AppEvent appEvent) {
                EventBus.unregister(this);
                wn.signal();
            }
        }, VKEventType.VK_ACTIVITY_CANCELED_CLOSED);

        // Blocks the calling thread until one of the signal paths fires.
        wn.await();
    }

    private void startLoginProcess(final SignalLatch wn) {
        try {
            final ILogInWaiter logInWaiter = new ILogInWaiter() {
                @Override
                public void logInDone(final Object outcome) {
                    // Unregisters itself first so a later outcome does not run this again.
                    NetworkLoginWaiter.INSTANCE.unRegister(this);

                    // The code-for-token exchange is a network call made by scribejava, so it runs
                    // on its own thread instead of the one delivering the outcome.
                    Thread tokenThread = new Thread() {
                        @Override
                        public void run() {
                            CallbackResult<OAuth2AccessToken> authResult = new CallbackResult<>();
                            try {
                                // outcome is cast to the authorization code string; a failed
                                // exchange leaves the result null, which the callback treats as a
                                // cancel.
                                final OAuth2AccessToken vkToken = createOuthService().getAccessToken((String) outcome);
                                authResult.setResult(vkToken);
                            } catch (Exception e) {
                                Logger.logThrowable(e);
                            }

                            tokenCallback.onResult(authResult);
                        }

                        // A field of the anonymous Thread, initialized at construction, so it is
                        // already set when run calls it.
                        ResultCallback<OAuth2AccessToken> tokenCallback = result -> {
                            final OAuth2AccessToken vkToken = result.getResult();
                            if (vkToken == null) {
                                Logger.logError("VK login Canceled");
                                wn.signal();
                                return;
                            }

                            // Stays 0 if the raw token response is not JSON or lacks user_id; the
                            // token is still saved in that case.
                            long vkUserId = 0;
                            try {
                                final JSONObject jsonObject = new JSONObject(vkToken.getRawResponse());
                                vkUserId = jsonObject.getLong("user_id");
                            } catch (JSONException e) {
                                Logger.logThrowable(e);
                            }

                            AppPreferences.instance.setVkAccessToken(vkToken);
                            AppPreferences.instance.setVkUserId(vkUserId);

                            // The executor is replaced before the login event is dispatched, so
                            // listeners see the new one.
                            VKManagerLoginHelper.this.mVKRequestExecutor = createVkRequestExecutor(vkToken);

                            //dispatch login event
                            new SNManagerEventLogIn().setManager(VKManager.INSTANCE).dispatch();

                            wn.signal();
                        };
                    };

                    // A null outcome means no code arrived, so the latch is released with no token
                    // saved.
                    if (outcome != null) {
                        tokenThread.start();
                    } else {
                        wn.signal();
                    }
                }

                @Override
                public int getWaitFor() {
                    return 20;
                }
            };

            NetworkLoginWaiter.INSTANCE.registerWaiter(logInWaiter);

            startLoginActivity();
        } catch (Exception e) {
            // Any failure while registering the waiter or launching the activity releases the
            // latch, so loginAndWait does not block forever.
            Logger.logThrowable(e);
            wn.signal();
        }
    }

    private void startLoginActivity() {
        final Context context = App.INSTANCE.getApplicationContext();

        final Intent intent = new Intent(context, VKLoginActivity.class);
        VKLoginActivity.prepareIntent(intent, createOuthService().getAuthorizationUrl(), OAUTH_CALLBACK_URL);

        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears cookies, the executor and the saved token, and resets the user id to 0, the same
     * value stored when no id could be read.
     */
    public void logOut() {
        CookieCleaner.clearCookies(App.INSTANCE.getApplicationContext());
        mVKRequestExecutor = null;
        AppPreferences.instance.setVkAccessToken(null);
        AppPreferences.instance.setVkUserId(0);

        //dispatch logout event
        new SNManagerEventLogOut().setManager(VKManager.INSTANCE).dispatch();
    }
}
