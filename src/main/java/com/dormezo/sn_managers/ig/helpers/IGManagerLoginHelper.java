/*
 * Keeps the Instagram request executor for the current session and runs the sign-in flow. The
 * constructor rebuilds the executor from a stored access token. loginAndWait opens the login
 * screen and waits until the login waiter gets a result, the start fails or a cancel event
 * arrives. On success the token is stored, the executor is replaced and a log-in event is
 * dispatched. logOut undoes all of this.
 */
package com.dormezo.sn_managers.ig.helpers;

import android.content.Intent;

import app.contacts.util.CookieCleaner;
import app.events.AppEvent;
import app.events.EventBus;
import logging.Logger;
import app.prefs.AppPreferences;
import app.prefs.ServerUrls;
import app.util.StringUtils2;

import com.dormezo.activities.ig.IGLoginActivity;
import com.dormezo.sn_managers.events.sn.ig.IGEventType;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn;
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogOut;
import com.dormezo.sn_managers.ig.IGManager;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.concurrency.SignalLatch;
import com.dormezo.utils.ILogInWaiter;
import com.dormezo.utils.NetworkLoginWaiter;

import org.jetbrains.annotations.NotNull;

public class IGManagerLoginHelper {

    private final String OAUTH_CALLBACK_URL = "https://oauth.instagram.com/blank.html";
    /**
     * Built once per instance from the primary server URL and the callback URL, and it asks for a
     * token response type.
     */
    private final String OAUTH_URL = "https://instagram.com/oauth/authorize/?client_id=" + ServerUrls.INSTANCE.getUrlPrimary() + "&redirect_uri=" + OAUTH_CALLBACK_URL + "&response_type=token";

    private IGRequestExecutor mIGRequestExecutor;

    public IGManagerLoginHelper() {
        final String token = AppPreferences.INSTANCE.getInstagramAccessToken();
        // With no stored token the executor stays null, so getIGRequestExecutor returns null until
        // a login succeeds.
        mIGRequestExecutor = !StringUtils2.isEmpty(token) ? createIGRequestExecutor(token) : null;
    }

    private IGRequestExecutor createIGRequestExecutor(String accessToken) {
        return new IGRequestExecutor(accessToken);
    }

    private void startLoginActivity() {
        final Intent i = new Intent(App.INSTANCE.getApplicationContext(), IGLoginActivity.class);
        IGLoginActivity.putLoginExtras(i, OAUTH_URL, OAUTH_CALLBACK_URL);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.INSTANCE.getApplicationContext().startActivity(i);
    }

    private void startLoginProcess(final SignalLatch signalLatch) {
        try {
            final ILogInWaiter logInWaiter = new ILogInWaiter() {
                @Override
                public int getWaitFor() {
                    return 40;
                }

                @Override
                public void logInDone(Object result) {
                    NetworkLoginWaiter.INSTANCE.unRegister(this);
                    // the login result is the access token, empty when the user canceled
                    final String token = (String) result;
                    // An empty token ends the wait without touching the stored token or the
                    // executor.
                    if (StringUtils2.isEmpty(token)) {
                        Logger.logError("IG login Canceled");
                        signalLatch.signal();
                        return;
                    }
                    // The token is stored and the executor is built before the event is dispatched
                    // and the latch is signaled, so listeners and the waiting caller see the new
                    // executor.
                    AppPreferences.INSTANCE.setInstagramAccessToken(token);
                    mIGRequestExecutor = createIGRequestExecutor(token);
                    new SNManagerEventLogIn().setManager(IGManager.INSTANCE).dispatch();
                    signalLatch.signal();
                }
            };
            NetworkLoginWaiter.INSTANCE.registerWaiter(logInWaiter);
            startLoginActivity();
        } catch (Exception e) {
            Logger.logThrowable(e);
            // Signals on failure so loginAndWait stops waiting when the login screen cannot be
            // started.
            signalLatch.signal();
        }
    }

    public IGRequestExecutor getIGRequestExecutor() {
        return mIGRequestExecutor;
    }

    public void logOut() {
        CookieCleaner.clearCookies(App.INSTANCE.getApplicationContext());
        mIGRequestExecutor = null;
        AppPreferences.INSTANCE.setInstagramAccessToken(null);
        new SNManagerEventLogOut().setManager(IGManager.INSTANCE).dispatch();
    }

    public void loginAndWait() {
        final SignalLatch signalLatch = new SignalLatch();
        startLoginProcess(signalLatch);
        // A cancel or close event from the login activity also releases the wait, and whichever
        // path signals first lets await return.
        EventBus.register(new EventBus.EventListener2() {
            @Override
            public void onEventDispatched(@NotNull AppEvent event) {
                EventBus.unregister(this);
                signalLatch.signal();
            }
        }, IGEventType.IG_ACTIVITY_CANCELED_CLOSED);
        signalLatch.await();
    }
}
