/*
 * Drives TikTok sign-in and sign-out from the network chooser end to end. Robolectric does not
 * launch activities started for result, so each one is built by hand from the intent the previous
 * screen recorded. Each result is handed back with receiveResult: chooser to login screen to the
 * TikTok web screen, then back up the same chain. The web screen is fed pages through
 * SocialSiteStandIn until it finishes by itself. The helpers find the TikTok row by its logo
 * resource and read its status icon and the Next menu item, which the asserts compare before and
 * after each step.
 */
package com.dormezo.activities.networks_chooser_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.sync.manager.SocialNetworkManagers;
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity;
import com.dormezo.activities.tiktok.NoAccessTikTokActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;

import host.Connectivity;
import host.TestSteps;
import social.standin.SocialSiteStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworksChooserActivityTest {

    /** The user taps TikTok in the network chooser and signs in on the site; it shows connected and Next appears. Tapping it again and confirming the logout shows it unconnected again. */
    @Test
    public void loginThenLogoutShowsNetworkConnectedThenNot() throws Exception {
        TestSteps.grantAll();
        Connectivity.online();
        NetworksChooserActivity chooser = Robolectric.buildActivity(NetworksChooserActivity.class).setup().get();
        // The row list fills in asynchronously; tiktokButton returns null until the row is there.
        TestSteps.until(() -> tiktokButton(chooser) != null);
        ViewGroup button = tiktokButton(chooser);
        // add_social is the unconnected icon; signed_in_social, checked later, is the connected
        // one.
        assertEquals(R.drawable.add_social, status(button));
        assertFalse(next(chooser));

        button.performClick();
        ShadowActivity.IntentForResult login = shadowOf(chooser).getNextStartedActivityForResult();
        SocialNetworkLoginOrLogoutActivity loginScreen = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, login.intent).setup().get();
        // The login screen starts the site activity itself; peek leaves the intent in the queue so
        // the next line can take it.
        TestSteps.until(() -> shadowOf(loginScreen).peekNextStartedActivityForResult() != null);
        Intent site = shadowOf(loginScreen).getNextStartedActivityForResult().intent;
        NoAccessTikTokActivity scrape = Robolectric.buildActivity(NoAccessTikTokActivity.class, site).setup().get();
        android.webkit.WebView web = ((WebViewContainer) scrape.findViewById(R.id.web_view)).webView;
        // The login page and then the feed page are loaded so the screen reaches a signed-in user,
        // which is awaited in the manager's cache before the profile page is opened.
        SocialSiteStandIn.load(web, "https://tiktok.com/login");
        SocialSiteStandIn.load(web, "https://www.tiktok.com/foryou");
        TestSteps.until(() -> SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.TIKTOK).getCache().getCurrentUser() != null);
        SocialSiteStandIn.load(web, "https://tiktok.com/@dana.stand");
        // Runs up to 300 rounds of 50 ms, about 15 s in all. Each round dumps the page, sleeps so
        // background work can run and idles the main looper, stopping once the web screen
        // finishes.
        for (int i = 0; i < 300 && !scrape.isFinishing(); i++) {
            SocialSiteStandIn.dump(web);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scrape).getResultCode());
        // The web screen's OK goes back to the login screen, which then finishes; its own result
        // code and intent are passed on to the chooser.
        shadowOf(loginScreen).receiveResult(site, Activity.RESULT_OK, null);
        TestSteps.until(loginScreen::isFinishing);
        shadowOf(chooser).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        TestSteps.until(() -> true);
        assertEquals(R.drawable.signed_in_social, status(button));
        assertTrue(next(chooser));

        // A second tap on a connected row opens a dialog instead of the login screen. The
        // wrong-profile button and then the positive button confirm the logout, which starts the
        // login-or-logout screen again.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSteps.shown(dialog.getWindow().getDecorView(), R.id.choose_action_dialog_wrong_profile_button).performClick();
        TestSteps.shown(dialog.getWindow().getDecorView(), R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult logout = shadowOf(chooser).getNextStartedActivityForResult();
        SocialNetworkLoginOrLogoutActivity logoutScreen = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, logout.intent).setup().get();
        // The logout screen needs no site step and finishes by itself.
        TestSteps.until(logoutScreen::isFinishing);
        shadowOf(chooser).receiveResult(logout.intent, shadowOf(logoutScreen).getResultCode(), shadowOf(logoutScreen).getResultIntent());
        TestSteps.until(() -> true);
        assertEquals(R.drawable.add_social, status(button));
        assertFalse(next(chooser));
        // Beyond the icon, the TikTok manager must no longer be active.
        assertFalse(SocialNetworkManagers.INSTANCE.isManagerActive(SocialNetworkType.TIKTOK));
    }

    /**
     * Returns the row in loginButtonsContainer whose logo image was loaded from TikTok's chooser
     * icon. It returns null while the container is not shown or holds no such row.
     */
    private static ViewGroup tiktokButton(Activity chooser) {
        ViewGroup list = (ViewGroup) TestSteps.shown(chooser.getWindow().getDecorView(), R.id.loginButtonsContainer);
        int logo = SocialNetworkType.TIKTOK.socialNetworkResources.getLoginIconForNetworkChooserFragment();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ImageView v = list.getChildAt(i).findViewById(R.id.networkLogoImageView);
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == logo) return (ViewGroup) list.getChildAt(i);
        }
        return null;
    }

    /**
     * Resource id of the row's status image, matched against add_social or signed_in_social.
     */
    private static int status(ViewGroup button) {
        return shadowOf(((ImageView) button.findViewById(R.id.statusImageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asserts the Next item exists in the toolbar menu and returns whether it is visible.
     */
    private static boolean next(Activity chooser) {
        android.view.MenuItem item = ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.activity_networks_chooser__nextMenuItem);
        assertNotNull(item);
        return item.isVisible();
    }
}
