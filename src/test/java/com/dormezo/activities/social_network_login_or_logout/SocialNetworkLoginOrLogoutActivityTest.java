package com.dormezo.activities.social_network_login_or_logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.sync.manager.SocialNetworkManagers;
import com.dormezo.activities.tiktok.NoAccessTikTokActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkLoginOrLogoutActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen opens the network's sign-in page; the user backs out, so the login ends cancelled and the network stays logged out. */
    @Test
    public void cancelledLoginLeavesNetworkLoggedOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        host.Connectivity.online();
        Intent login = SocialNetworkLoginOrLogoutActivity.LoginLauncher.putLoginExtras(new Intent(RuntimeEnvironment.getApplication(),
                SocialNetworkLoginOrLogoutActivity.class), SocialNetworkType.TIKTOK, true, false, false);
        SocialNetworkLoginOrLogoutActivity a = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, login).setup().get();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoAccessTikTokActivity.class.getName(), signIn.getComponent().getClassName());

        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        await(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(SocialNetworkManagers.INSTANCE.isManagerActive(SocialNetworkType.TIKTOK));
    }
}
