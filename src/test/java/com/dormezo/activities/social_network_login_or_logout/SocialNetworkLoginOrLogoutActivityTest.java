/*
 * Tests the social-network login flow under Robolectric. startLogin grants the contacts
 * permissions, marks the host online and launches SocialNetworkLoginOrLogoutActivity, which must
 * start a network sign-in activity for result. The tests feed that activity's result back with
 * receiveResult, then check the result code and whether SocialNetworkManagers reports the network
 * active. Two further tests drive the Instagram code directly: a denied OAuth redirect must end
 * loginAndWait on its worker thread, and an empty API reply must surface as IGRequestException.
 * The await helper is the shared polling loop that keeps the main looper running while background
 * work completes.
 */
package com.dormezo.activities.social_network_login_or_logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.sync.manager.SocialNetworkManagers;
import com.dormezo.activities.ig.IGLoginActivity;
import com.dormezo.activities.linkedin.NoAccessLnLoginActivity;
import com.dormezo.activities.tiktok.NoAccessTikTokActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.ig.exceptions.IGRequestException;
import com.dormezo.sn_managers.ig.helpers.IGManagerLoginHelper;
import com.dormezo.sn_managers.ig.helpers.IGRequestExecutor;
import com.dormezo.sn_managers.ln.NoAccessLnManager;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;
import com.dormezo.web_services.third_party.ThirdPartyServicesFacade;
import com.dormezo.web_services.third_party.instagram.InstagramWebService;
import social.standin.SocialSiteStandIn;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkLoginOrLogoutActivityTest {

    /**
     * Polls for up to 10 seconds, idling the main looper before each 50 ms sleep so posted UI work
     * runs. It returns silently on timeout, so a caller that needs the condition asserts it
     * afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Online with the contacts permissions, the login screen starts for type and opens the network's sign-in screen. */
    private static SocialNetworkLoginOrLogoutActivity startLogin(SocialNetworkType type) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        host.Connectivity.online();
        Intent login = SocialNetworkLoginOrLogoutActivity.LoginLauncher.putLoginExtras(new Intent(RuntimeEnvironment.getApplication(),
                SocialNetworkLoginOrLogoutActivity.class), type, true, false, false);
        SocialNetworkLoginOrLogoutActivity a = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, login).setup().get();
        // Waits until the sign-in activity has been started for result, which can happen after
        // asynchronous checks. peek leaves the entry queued for the caller to take.
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return a;
    }

    /** The login screen opens the network's sign-in page; the user backs out, so the login ends cancelled and the network stays logged out. */
    @Test
    public void cancelledLoginLeavesNetworkLoggedOut() throws Exception {
        SocialNetworkLoginOrLogoutActivity a = startLogin(SocialNetworkType.TIKTOK);
        // getNextStartedActivityForResult removes the queued entry, and the same intent is handed
        // back to receiveResult so the result is matched to that request.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoAccessTikTokActivity.class.getName(), signIn.getComponent().getClassName());

        // RESULT_CANCELED with no data is what the login screen gets when the user backs out of
        // the sign-in screen.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        await(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(SocialNetworkManagers.INSTANCE.isManagerActive(SocialNetworkType.TIKTOK));
    }

    /** The user signs in to LinkedIn on its site: the screen reads the member and their connections, and the network is signed in with them. */
    @Test
    public void signInOnSiteBringsUserAndConnections() throws Exception {
        SocialNetworkLoginOrLogoutActivity a = startLogin(SocialNetworkType.LINKEDIN);
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // The sign-in intent is built into a real NoAccessLnLoginActivity, so the test can drive
        // its WebView page by page.
        NoAccessLnLoginActivity site = Robolectric.buildActivity(NoAccessLnLoginActivity.class, signIn).setup().get();
        android.webkit.WebView web = ((WebViewContainer) site.findViewById(R.id.web_view)).webView;

        // Pages load in order: login, then the member page, then the friends page only after the
        // current user is known, so connections are read for a member already set.
        SocialSiteStandIn.load(web, NoAccessLnManager.LOGIN_URL);
        SocialSiteStandIn.load(web, "https://www.linkedin.com/mwlite/me");
        await(() -> NoAccessLnManager.INSTANCE.getCurrentUser() != null);
        SocialSiteStandIn.load(web, NoAccessLnManager.FRIENDS_URL);
        await(() -> { SocialSiteStandIn.dump(web); return site.isFinishing(); });
        // The sign-in activity's own result code and data are handed to the login screen, linking
        // the two activities as the system would.
        shadowOf(a).receiveResult(signIn, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(SocialNetworkManagers.INSTANCE.isManagerActive(SocialNetworkType.LINKEDIN));
        assertEquals("dana-stand", NoAccessLnManager.INSTANCE.getCurrentUser().getSocialNetworkId());
        await(() -> NoAccessLnManager.INSTANCE.getFriends() != null);
        // Friend ids are deduplicated and sorted, so the check holds however often and in whatever
        // order the connections were read.
        assertEquals("[maya-cohen, ron-levi]", NoAccessLnManager.INSTANCE.getFriends().stream().map(f -> f.getId()).distinct().sorted().collect(Collectors.toList()).toString());
    }

    /** The user denies the app on Instagram's page, which returns to the callback address with no token: the waiting login ends without one. */
    @Test
    public void deniedInstagramLoginEndsTheWait() throws Exception {
        IGManagerLoginHelper helper = new IGManagerLoginHelper();
        // loginAndWait blocks, so it runs on its own thread, and as a daemon a hung login cannot
        // keep the JVM alive after the test.
        Thread login = new Thread(helper::loginAndWait);
        login.setDaemon(true);
        login.start();
        // The helper starts IGLoginActivity through the application, so the test waits for that
        // intent and builds the activity from it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        IGLoginActivity site = Robolectric.buildActivity(IGLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = ((WebViewContainer) site.findViewById(R.id.web_view)).webView;

        // Calling shouldOverrideUrlLoading directly acts as the WebView being sent to the callback
        // address with an error and no token.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://oauth.instagram.com/blank.html?error=access_denied");
        // join(5000) bounds the wait, and isAlive below fails the test if loginAndWait has not
        // returned in that time.
        login.join(5000);
        assertFalse(login.isAlive());
        assertTrue(site.isFinishing());
        // The denied login yields no token, so no request executor is set on the helper.
        assertNull(helper.getIGRequestExecutor());
    }

    /** Instagram's API answers with no body: the request fails with an Instagram request error (code 0). */
    @Test
    public void emptyInstagramReplyIsARequestError() throws Exception {
        // The facade's private mInstagramWebService is replaced by reflection with a lambda that
        // returns null for any URL, giving sendRequest an empty reply.
        Field service = ThirdPartyServicesFacade.class.getDeclaredField("mInstagramWebService");
        service.setAccessible(true);
        service.set(ThirdPartyServicesFacade.INSTANCE, (InstagramWebService) url -> null);
        try {
            assertEquals(0, assertThrows(IGRequestException.class, () -> new IGRequestExecutor("token").sendRequest("users/self", null)).getErrorCode());
        } finally {
            // The field is set back to null in finally, so the null-returning service does not
            // stay on the shared singleton for later tests.
            service.set(ThirdPartyServicesFacade.INSTANCE, null);
        }
    }
}
