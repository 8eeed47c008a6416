/*
 * Runs the LinkedIn OAuth 2 login through scribejava and holds the request executor used once
 * logged in. loginAndWait opens a login activity and registers a waiter that receives the
 * verifier. The waiter exchanges the verifier for an access token on a separate thread, saves the
 * token, rebuilds the executor and dispatches a login event. A shared blocking signal keeps the
 * caller waiting until one of these paths releases it. logout clears the token and executor and
 * dispatches a logout event.
 */
package com.dormezo.sn_managers.ln.helpers;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.dormezo.activities.linkedin.LinkedInLogInActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.events.sn.ln.LNEventType;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogOut;
import com.dormezo.sn_managers.ln.LNManager;
import com.dormezo.sn_managers.ln.resources.LNMnagerResources;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.config.prefs.app.AppCredentials;
import app.prefs.AppPreferences;
import com.dormezo.syncmecore.concurrency.BlockingSignal;
import com.dormezo.syncmecore.callbacks.CallbackResult;
import com.dormezo.syncmecore.callbacks.ResultCallback;
import app.events.AppEvent;
import app.events.EventBus;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.utils.ILogInWaiter;
import com.dormezo.utils.NetworkLoginWaiter;

import app.sync.manager.SocialNetworkManagers;

public class LNManagerLoginHelper {

    private static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
    private static final String OAUTH_CALLBACK_HOST = "callback";
    private static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    private final LNMnagerResources mLNMnagerResources;

    /**
     * Null while logged out; set from the saved token at construction, replaced after each
     * successful login and cleared by logout.
     */
    private LNRequestExecutor mLNRequestExecutor;

    public LNManagerLoginHelper(LNMnagerResources lnMnagerResources) {
        mLNMnagerResources = lnMnagerResources;

        OAuth2AccessToken savedToken = AppPreferences.INSTANCE.getLinkedinAccessToken();
        if (savedToken != null) {
            mLNRequestExecutor = createLnRequestExecutor(savedToken);
        } else {
            mLNRequestExecutor = null;
        }
    }

    private LNRequestExecutor createLnRequestExecutor(OAuth2AccessToken token) {
        return new LNRequestExecutor(token, createOuthService());
    }

    /**
     * Builds a new service on every call, using the app credentials and the permission scope from
     * the resources.
     */
    private OAuth20Service createOuthService() {
        return new ServiceBuilder(AppCredentials.INSTANCE.getApiKey())
                .apiKey(AppCredentials.INSTANCE.getApiKey())
                .apiSecret(AppCredentials.INSTANCE.getApiSecret())
                .callback(OAUTH_CALLBACK_URL)
                .defaultScope(mLNMnagerResources.getPermissions())
                .build(LinkedInApi20.instance());
    }

    private void startLoginActivity(OAuth20Service aOuthService) {
        Intent intent = new Intent(App.INSTANCE.getApplicationContext(), LinkedInLogInActivity.class);
        String authUrl = aOuthService.getAuthorizationUrl();
        LinkedInLogInActivity.putAuthorizationExtras(intent, authUrl, OAUTH_CALLBACK_SCHEME);
        // The activity is started from the application context rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.INSTANCE.getApplicationContext().startActivity(intent);
    }

    private void startLoginProcess(BlockingSignal blockingSignal) {
        try {
            OAuth20Service aOuthService = createOuthService();

            ILogInWaiter waiter = new ILogInWaiter() {

                // A null token, from a cancelled login or a failed exchange, releases the waiting
                // caller without touching the saved token or executor; otherwise the token is
                // persisted before the executor and login event are set up.
                private void handleToken(BlockingSignal blockingSignal, CallbackResult<OAuth2AccessToken> accessToken) {
                    OAuth2AccessToken token = accessToken.getResult();
                    if (token == null) {
                        ErrorLogger.logMessage("LN login Canceled");
                        blockingSignal.release();
                        return;
                    }

                    AppPreferences.INSTANCE.setLinkedinAccessToken(token);
                    mLNRequestExecutor = createLnRequestExecutor(token);

                    new SNManagerEventLogIn().setManager(SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.LINKEDIN)).dispatch();

                    blockingSignal.release();
                }

                @Override
                public void logInDone(final Object verifier) {
                    // The waiter removes itself as soon as a result arrives, before any token work
                    // begins.
                    NetworkLoginWaiter.INSTANCE.unRegister(this);

                    ResultCallback<OAuth2AccessToken> tokenCallback = accessToken -> handleToken(blockingSignal, accessToken);

                    // The token exchange is a network call, so it runs on its own thread; an
                    // exception is logged and leaves the result empty, which handleToken then
                    // treats as a cancelled login.
                    Thread tokenRetriever = new Thread() {
                        @Override
                        public void run() {
                            CallbackResult<OAuth2AccessToken> callbackResult = new CallbackResult<>();
                            try {
                                callbackResult.setResult(createOuthService().getAccessToken((String) verifier));
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                            tokenCallback.onResult(callbackResult);
                        }
                    };


                    // A null verifier means no code came back, so the caller is released without
                    // an exchange.
                    if (verifier != null) {
                        tokenRetriever.start();
                    } else {
                        blockingSignal.release();
                    }
                }

                @Override
                public int getWaitFor() {
                    return 10;
                }
            };

            // Registering before opening the activity means the waiter is already in place when a
            // result arrives.
            NetworkLoginWaiter.INSTANCE.registerWaiter(waiter);
            startLoginActivity(aOuthService);
        } catch (Exception e) {
            ErrorLogger.logMessage("LN login Canceled");
            // Any failure while starting the flow releases the signal so loginAndWait does not
            // block.
            blockingSignal.release();
        }
    }

    public LNRequestExecutor getLNRequestExecutor() {
        return mLNRequestExecutor;
    }

    /**
     * Blocks the calling thread until the login flow releases the signal or the login activity
     * reports LN_ACTIVITY_CANCELED_CLOSED; the listener removes itself on its first event.
     */
    public void loginAndWait() {
        final BlockingSignal blockingSignal = new BlockingSignal();
        startLoginProcess(blockingSignal);
        EventBus.register(new EventBus.EventListener2() {
            @Override
            public void onEventDispatched(@NonNull AppEvent event) {
                EventBus.unregister(this);
                blockingSignal.release();
            }
        }, LNEventType.LN_ACTIVITY_CANCELED_CLOSED);

        blockingSignal.await();
    }

    /**
     * Drops both the in-memory executor and the stored token, so a helper built afterwards also
     * starts logged out.
     */
    public void logout() {
        mLNRequestExecutor = null;
        AppPreferences.INSTANCE.setLinkedinAccessToken(null);
        new SNManagerEventLogOut().setManager(LNManager.INSTANCE).dispatch();
    }
}
